package com.zalletra.app

import android.content.Context
import android.content.Intent

import com.renleren.common.utils.CodeUtils

object AppRouteResolver {

    /**
     * Resolvers are tried in list order and the first to return an IntentBuilder wins, so
     * registration order decides precedence.
     */
    val resolvers = mutableListOf<RouteResolver>()

    /**
     * Given a route, returns a method to start that route. If couldn't resolve any, will return null!
     */
    fun get(route: AppRoute): IntentBuilder? {
        for (resolver in resolvers) {
            val intentBuilder = resolver.get(route)
            if (intentBuilder is IntentBuilder) {
                return intentBuilder
            }
        }

        return null
    }

    fun asPendingContextRunnable(route: AppRoute): (Context) -> Unit {
        // An unresolved route still yields a runnable, which only shows a toast.
        return get(route)?.asPendingContextRunnable ?: { CodeUtils.toast("Can't open ${route::class.java.simpleName}.") }
    }

    fun asIntent(route: AppRoute, context: Context): Intent? {
        return get(route)?.intent?.invoke(context)
    }
}
