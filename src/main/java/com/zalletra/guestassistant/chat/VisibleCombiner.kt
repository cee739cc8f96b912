package com.zalletra.guestassistant.chat

import io.reactivex.functions.BiFunction

// Visible only when both sources report visible.
public class VisibleCombiner : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(t1: Boolean, t2: Boolean): Boolean {
        return t1 && t2
    }
}
