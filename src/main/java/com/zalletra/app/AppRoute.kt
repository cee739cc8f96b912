package com.zalletra.app

/**
 * A place in the app that can be opened. Resolved to an [IntentBuilder] by the [RouteResolver]s
 * registered in [AppRouteResolver].
 */
interface AppRoute
