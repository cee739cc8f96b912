package com.zalletra.entity

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * A fragment pager adapter that knows its primary (shown) fragment, tells a listener when it
 * changes, and, in a [ResizableViewPager], animates the pager's height to the new page's height.
 * [animationListener] hears those height animations.
 */
abstract class ResizableFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** The fragment of the page currently shown. */
    lateinit var primary: Fragment
        private set

    var animationListener: Animator.AnimatorListener? = null

    /** Height the pager is animating to (or holds), or null before the first page is measured. */
    internal var currentHeight: Int? = null
        private set

    private var onNewPrimary: ((fragment: Fragment, position: Int) -> Unit)? = null
    private var primaryPosition = -1
    private var animator: ValueAnimator? = null

    fun setOnNewPrimary(listener: (fragment: Fragment, position: Int) -> Unit) {
        onNewPrimary = listener
    }

    fun hasPrimary() = this::primary.isInitialized

    override fun setPrimaryItem(container: ViewGroup, position: Int, fragment: Any) {
        super.setPrimaryItem(container, position, fragment)
        val f = fragment as Fragment
        if (hasPrimary() && primary === f && primaryPosition == position) return
        primary = f
        primaryPosition = position
        onNewPrimary?.invoke(f, position)
        (container as? ResizableViewPager)?.let { pager -> f.view?.let { resize(pager, pager.measurePage(it)) } }
    }

    private fun resize(pager: ResizableViewPager, height: Int) {
        if (height <= 0 || height == currentHeight) return
        val from = currentHeight ?: pager.height
        animator?.cancel()
        if (from <= 0) {
            currentHeight = height
            pager.requestLayout()
            return
        }
        animator = ValueAnimator.ofInt(from, height).apply {
            duration = 300
            addUpdateListener {
                currentHeight = it.animatedValue as Int
                pager.requestLayout()
            }
            animationListener?.let { addListener(it) }
            start()
        }
    }
}
