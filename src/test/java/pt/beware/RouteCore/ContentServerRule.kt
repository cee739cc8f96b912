package pt.beware.RouteCore

import com.renleren.common.BaseDatabase
import com.renleren.common.CFApp
import contentserver.ContentServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import pt.beware.RouteCore.Sync.MySightApi
import pt.beware.common.Localization

/**
 * Starts the stand-in content server and configures RouteCore against it the way the app does
 * (RouteCoreHelper.Configure). RouteCore, its database helper and the localization keep static
 * state, which would outlive Robolectric's per-test application, so it is dropped first.
 */
class ContentServerRule : ExternalResource() {

    lateinit var server: ContentServer
    lateinit var core: RouteCore

    override fun before() {
        // What the app's Application does first.
        CFApp.setStoredContext(RuntimeEnvironment.getApplication())
        forgetStaticState()
        server = ContentServer().start()
        core = RouteCoreHelper.Configure(RouteCoreHelper.RouteCoreConfigurationOptions().apply {
            server = this@ContentServerRule.server.url
            appId = APP_ID
        })
    }

    override fun after() {
        server.stop()
        forgetStaticState()
    }

    private fun forgetStaticState() {
        BaseDatabase.tryGetHelper()?.close()
        staticField(BaseDatabase::class.java, "sInstance").set(null, null)
        staticField(Metadata::class.java, "instance").set(null, null)
        Localization.clearCurrentLanguage()
        MySightApi.Get().setAppId(0)
    }

    private fun staticField(c: Class<*>, name: String) = c.getDeclaredField(name).apply { isAccessible = true }

    companion object {
        /** The sample hotel app of the stand-in's data. */
        const val APP_ID = 19791
    }
}
