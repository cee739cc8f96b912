package com.zalletra.app

import android.content.Context
import android.content.Intent
import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.zalletra.common.EntityTheme
import com.zalletra.common.EntityThemeImpl
import com.zalletra.common.Registry
import com.zalletra.entity.EntityMember
import com.zalletra.services.ConfigurationManager

/**
 * The app's Application. Gives the theme, switches the group member or entity the app shows, and
 * clears the user's data.
 */
open class BaseApp : CFApp() {

    override fun onCreate() {
        super.onCreate()
    }

    companion object {
        private val TAG = BaseApp::class.java.simpleName

        private val entityTheme: EntityTheme by lazy { EntityThemeImpl() }

        /** Whether body texts use the app's own font instead of the system one. */
        @JvmStatic
        var customTypeFaceOnBody: Boolean = false

        @JvmStatic
        fun theme(): EntityTheme = entityTheme

        @JvmStatic
        fun useCustomTypeFaceOnBody(): Boolean = customTypeFaceOnBody

        /**
         * Makes [member] the app the user sees: remembers the group's app id the first time, marks
         * a member as chosen and switches to the member's app id. The old configuration is dropped
         * so the next sync loads the member's.
         */
        @JvmStatic
        fun setNewMember(member: EntityMember) {
            Log.d(TAG, "New member: ${member.appId} ${member.entityName}")
            if (Registry.originalAppId == null) Registry.originalAppId = Registry.appId
            ConfigurationManager.clear()
            Registry.hasChosenMember = true
            Registry.appId = member.appId
        }

        /** [setNewMember] and then the sync again from the splash screen. */
        @JvmStatic
        fun setNewMemberAndSync(member: EntityMember, context: Context) {
            setNewMember(member)
            val intent = Intent(context, SplashScreen::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Switches the app to the entity of a new pin: drops the configuration, the user's data
         * and the cached images, and makes [appId] the app's original and current id.
         */
        @JvmStatic
        fun clearAndSetNewPin(appId: Int) {
            ConfigurationManager.clear()
            clearUserData()
            deleteAllImageFiles()
            Registry.originalAppId = appId
            Registry.appId = appId
        }

        /** Forgets what the user chose and set in this app (chosen entity and member, filters). */
        @JvmStatic
        fun clearUserData() {
            Registry.clear()
        }

        /** Deletes the downloaded images, on disk and in memory. */
        @JvmStatic
        fun deleteAllImageFiles() {
            UIL.loader.clearMemoryCache()
            UIL.loader.clearDiskCache()
        }
    }
}
