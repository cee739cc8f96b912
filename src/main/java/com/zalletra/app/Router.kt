package com.zalletra.app

import android.content.Context
import android.content.Intent
import com.zalletra.ar.ArActivity
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.services.ConfigurationManager
import com.zalletra.util.AppViewHelpers
import com.zalletra.util.setAppScreenExtra

/**
 * Intents for screens of the configuration, the entity's AR view and place details.
 */
object Router {

    /** The configured screen with this id, or null when there is no configuration or no such screen. */
    @JvmStatic
    fun getSingleScreen(id: Int): AppScreen? = ConfigurationManager.getConfiguration()?.getScreen(id)

    /**
     * Opens [screen] in the generic screen activity. A screen of the configuration is passed by
     * id; a screen made in code (not in the configuration) travels whole in the extras.
     */
    @JvmStatic
    fun getSingleScreenIntent(context: Context, screen: AppScreen): Intent {
        val intent = Intent(context, GenericActivity::class.java)
        return if (getSingleScreen(screen.id) != null) intent.setAppScreenExtra(screen)
        else AppViewHelpers.setAppScreenCustom(intent, screen)
    }

    /** Opens the configured screen with this id in the generic screen activity. */
    @JvmStatic
    fun getSingleScreenIntent(context: Context, id: Int): Intent =
            Intent(context, GenericActivity::class.java).setAppScreenExtra(id)

    /** The AR view showing the entity's location. */
    @JvmStatic
    fun getEntityArIntent(context: Context): Intent = ArActivity.getIntentForEntity(context)

    /** Starts building the intent of a place's detail screen. */
    @JvmStatic
    fun getPlaceDetailIntentBuilder(context: Context): PlaceIntentBuilder =
            PlaceIntentBuilder(context, ContentDetailActivity::class.java)
}
