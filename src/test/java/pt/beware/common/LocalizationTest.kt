/*
 * Each test takes a fresh server and RouteCore state from ContentServerRule, loads translations
 * from the server, sets the language and reads them through Localization. The private await waits
 * up to 20 seconds for a task and rethrows its fault.
 */
package pt.beware.common

import bolts.Task
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.beware.RouteCore.ContentServerRule
import pt.beware.RouteCore.Sync.MySightApi
import java.util.concurrent.TimeUnit

/**
 * Translations come from the content server (the app's own, and those of the configuration and the
 * entity), are stored in the RouteCore database, and Localization answers from them.
 */
@RunWith(RobolectricTestRunner::class)
class LocalizationTest {

    @get:Rule val content = ContentServerRule()

    private fun <T> Task<T>.await(): T {
        assertTrue("task did not finish", waitForCompletion(20, TimeUnit.SECONDS))
        if (isFaulted) throw error
        return result
    }

    @Test
    fun appTranslationsLoadAndMissingKeysFallBack() {
        content.core.onlineAppTranslations.await()
        Localization.setLanguage("pt")

        assertEquals("Início", Localization.tf("app_home"))
        // A key with no translation gives the key itself, or the default when one is passed.
        assertEquals("no_such_key", Localization.tf("no_such_key"))
        assertEquals("Sem chave", Localization.tf("other_missing_key", "Sem chave"))
        // Not translated to French: the English text is found instead.
        Localization.setLanguage("fr")
        assertEquals("No internet connection", Localization.tOtherLangs("app_no_internet"))
    }

    @Test
    fun configurationAndEntityTranslationsAreStoredUnderTheirConnections() {
        val api = MySightApi.Get()
        // Each translation set is stored under a connection name; that name is what
        // deleteTranslationsForConnection and hasTranslationsForConnection take below.
        api.get("appbaseconfig=true", TranslationsJSON.TranslationsContainerJSON::class.java).await().translations.store("Configuration")
        api.get("entities=true", ContentServerRule.APP_ID, TranslationsJSON.TranslationsContainerJSON::class.java).await().translations.store("EntityRepository")
        Localization.setLanguage("en")

        assertEquals("Hotel Miradouro", Localization.tf("entity_name"))
        assertEquals("Lisbon", Localization.tf("entity_location"))
        assertTrue(Localization.hasTranslationsForConnection("Configuration"))

        Localization.deleteTranslationsForConnection("EntityRepository")
        // Once the entity connection is deleted, its key falls back to its own name, while a
        // configuration key such as rating_overall still resolves, here in Portuguese.
        Localization.setTemporaryLanguageCode("pt")
        assertEquals("Geral", Localization.tf("rating_overall"))
        assertEquals("entity_location", Localization.tf("entity_location"))
    }

    @Test
    fun pinValidationAnswersTheAppIdAndAnUnknownPinFaults() {
        val api = MySightApi.Get()
        // The answer is parsed into an untyped Map, so Gson gives its number as a Double: 101.0,
        // not 101.
        val answer = api.get("pinvalidation=true;pin=4321", 12, Map::class.java, false).await()
        assertEquals(101.0, answer["applicationid"])

        // Not awaited, since await would rethrow; the fault of an unknown pin carries the HTTP 404
        // status in its message.
        val unknown = api.get("pinvalidation=true;pin=0000", 12, Map::class.java, false)
        assertTrue(unknown.waitForCompletion(20, TimeUnit.SECONDS))
        assertTrue(unknown.error.message!!.contains("HTTP 404"))
    }
}
