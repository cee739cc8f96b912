/*
 * Wraps a context-to-intent factory; asPendingContextRunnable yields a lambda that builds the
 * intent and starts it.
 */
package com.zalletra.app

import android.content.Context
import android.content.Intent

class IntentBuilder(
        val intent: (Context) -> Intent
) {
    val asPendingContextRunnable: (Context) -> Unit
        get() = { context:Context -> context.startActivity(intent(context)) }
}
