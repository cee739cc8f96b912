/*
 * Animator listener whose callbacks all have empty bodies, so subclasses override only the events
 * they need.
 */
package com.renleren.common.utils

import android.animation.Animator

@Suppress("MemberVisibilityCanPrivate")
open class SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) { }

    override fun onAnimationEnd(animation: Animator) { }

    override fun onAnimationCancel(animation: Animator) { }

    override fun onAnimationStart(animation: Animator) { }
}
