package com.zalletra.app

interface RouteResolver {
  /**
   * The signature does not allow a null result, so every route must resolve.
   */
  fun get(route: AppRoute): IntentBuilder
}
