/*
 * Wraps fragment transactions so a caller can add, replace, remove or push a fragment in one call.
 * The activity variants use supportFragmentManager. All except pushFragment go through
 * inTransaction, which opens a transaction, runs the caller's block on it and commits it.
 * pushFragment instead hides the fragment now in the container and adds the new one with slide
 * animations. It also puts the step on the back stack, so Back undoes it.
 */
package com.renleren.common.extensions

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.renleren.common.R

@Suppress("unused", "MemberVisibilityCanBePrivate")
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> Unit) {
    // commit() schedules the transaction rather than running it at once, so the fragments are not
    // yet attached when this returns.
    beginTransaction().apply { func() }.commit()
}

inline fun <reified T : Fragment> FragmentActivity.findFragmentByTag(tag: String? = null): T? {
    // as? T gives null both when no fragment has the tag and when the fragment found is of another
    // type.
    return supportFragmentManager.findFragmentByTag(tag) as? T
}

fun FragmentActivity.addFragment(
    @IdRes frameId: Int, fragment: Fragment, tag: String? = null
) = supportFragmentManager.inTransaction { add(frameId, fragment, tag) }

fun FragmentActivity.replaceFragment(
    @IdRes frameId: Int, fragment: Fragment, tag: String? = null
) = supportFragmentManager.inTransaction { replace(frameId, fragment, tag) }

fun FragmentActivity.removeFragment(
    fragment: Fragment,
) = supportFragmentManager.inTransaction { remove(fragment) }

fun FragmentManager.addFragment(
    @IdRes frameId: Int, fragment: Fragment, tag: String? = null
) = this.inTransaction { add(frameId, fragment, tag) }

fun FragmentManager.replaceFragment(
    @IdRes frameId: Int, fragment: Fragment, tag: String? = null
) = this.inTransaction { replace(frameId, fragment, tag) }

fun FragmentManager.pushFragment(
    @IdRes frameId: Int,
    fragment: Fragment,
    tag: String? = null,
    block: FragmentTransaction.() -> Unit = { },
) {
    beginTransaction().apply {
        block()
        setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        // requireNotNull throws if the container holds no fragment yet, so an earlier add or
        // replace on frameId is needed.
        hide(requireNotNull(findFragmentById(frameId)))
        add(frameId, fragment, tag)
        setReorderingAllowed(true)
        addToBackStack(null)
    }.commit()
}

fun FragmentManager.removeFragment(fragment: Fragment) = this.inTransaction { remove(fragment) }
