package com.zalletra.app

interface RouteResolver {
  /**
   * Null when this resolver doesn't know the route, so [AppRouteResolver] asks the next one.
   */
  fun get(route: AppRoute): IntentBuilder?
}
