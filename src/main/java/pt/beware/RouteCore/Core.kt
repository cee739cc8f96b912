package pt.beware.RouteCore

import android.content.Context

/**
 * The application context RouteCore works with. Set by [RouteCore.init].
 */
object Core {
    @JvmStatic
    lateinit var context: Context
}
