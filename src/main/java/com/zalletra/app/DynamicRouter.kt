/*
 * Adds extension functions that start activities from intent builders, ready intents or app
 * routes.
 */
package com.zalletra.app

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

fun Context.start(f: (Context) -> Intent) = startActivity(f(this))
/**
 * When the fragment has no activity, nothing starts and the result is null.
 */
fun Fragment.start(f: (Context) -> Intent) = activity?.run { startActivity(f(this)) }

fun Context.start(intent: Intent) = startActivity(intent)

/**
 * Starts nothing when the route resolves to no intent.
 */
fun Activity.start(route: AppRoute) = AppRouteResolver.asIntent(route, this)?.let { startActivity(it) }

fun Context.intentFor(route: AppRoute) = AppRouteResolver.asIntent(route, this)
