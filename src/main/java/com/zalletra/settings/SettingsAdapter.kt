/*
 * Builds the settings list from Option rows, each pairing a translation key with a visibility test
 * and a tap action. The visibility tests run once, when the adapter is created, so rows only
 * change when a new adapter is made. The companion holds the five standard options and the helpers
 * they call: language choice, sign-out confirmation, the version name and a guest phone's system
 * language. After a language choice or a sign-out, the context is reloaded when it is a
 * SettingsActivity.
 */
package com.zalletra.settings

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.LocalizationUtils
import com.renleren.common.utils.Log
import com.zalletra.BuildConfig
import com.zalletra.Pin
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.BasicRouting
import com.zalletra.app.SetupHelpers
import com.zalletra.app.t
import com.zalletra.changelocation.ChangeLocationInteractor
import com.zalletra.guest.GuestHelper
import com.zalletra.services.ConfigurationManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.standalone.StandAloneContext

/**
 * The rows of the settings list; only the options that apply now are shown, and a tap runs the
 * option's action.
 */
class SettingsAdapter(private val context: Context, options: List<Option>) : BaseAdapter() {

    /** A settings row: its label (a translation key), when it is shown and what a tap does. */
    class Option(val labelCode: String, val isShown: () -> Boolean = { true }, val action: (Context) -> Unit)

    /**
     * getCount, getItem and getView all index this filtered list, so positions count shown rows
     * only; e.g. with defaultOptions, one language and no registered user, language and signOut
     * drop out and position 0 is profile.
     */
    private val shown: List<Option> = options.filter { it.isShown() }

    override fun getCount(): Int = shown.size

    override fun getItem(position: Int): Option = shown[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when given; the cast holds because simple_list_item_1 inflates a
        // single TextView, so a view recycled from this adapter is one too.
        val view = (convertView ?: LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        val option = getItem(position)
        view.text = t(option.labelCode)
        // Colour and font are set on every bind, so a recycled row never keeps settings that
        // differ from the others.
        view.setTextColor(AppObservables.currentTheme.mainTextColor)
        view.typeface = ResourcesCompat.getFont(view.context, R.font.opensansregular)
        // The listener is replaced on each bind so a recycled row runs its new option; it passes
        // the adapter's context, so actions that reload a SettingsActivity reach the one given
        // here.
        view.setOnClickListener { option.action(context) }
        return view
    }

    companion object {
        private val TAG = SettingsAdapter::class.java.simpleName

        /**
         * Shown only for two or more languages; with no configuration the list is empty and the
         * row is hidden.
         */
        val language = Option("Label_wdaa_language", { ConfigurationManager.getConfiguration()?.langs.orEmpty().size > 1 }) { chooseLanguage(it) }
        val profile = Option("Label_wdaa_user_profile") { AppRouteResolver.asPendingContextRunnable(BasicRouting.UserProfile)(it) }
        /**
         * The interactor is looked up in Koin at tap time; success is ignored and only an error is
         * logged.
         */
        val changeMember = Option("Label_wdaa_settings_chooseamember", { ConfigurationManager.getConfiguration()?.canChangeMember() == true }) { context ->
            StandAloneContext.getKoin().koinContext.get<ChangeLocationInteractor>()
                    .changeLocation(context, true)
                    .subscribe({}, { Log.w(TAG, "changeLocation: error: $it", it) })
        }
        /**
         * Depends on the build flag only, not on any runtime state.
         */
        val newPin = Option("Label_wdaa_settings_insertnewpin", { BuildConfig.allowCustomerSet }) { Pin.showPinDialog(it) }
        val signOut = Option("label_wdaa_sign_out", { GuestHelper.get().userRepository.hasRegisteredUser }) { confirmSignOut(it) }

        /** The options of the settings screen, in their order. */
        val defaultOptions: List<Option> get() = listOf(language, profile, changeMember, newPin, signOut)

        /** The app's version name, e.g. "4.2.0"; empty when it can't be read. */
        @JvmStatic
        fun getVersionName(context: Context): String = try {
            // versionName may be null in PackageInfo, so it falls back to an empty string, as for
            // a missing package.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

        /**
         * On a guest phone (a device the hotel lends) the device's own language follows the app's;
         * the change is made off the main thread.
         */
        @JvmStatic
        fun setSystemLangInBackgroundIfGuestPhone(context: Context, language: String?) {
            if (language == null || !AppObservables.isGP()) return
            Completable.fromAction { GuestHelper.get().setSystemLanguage(context, language) }
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, { Log.w(TAG, "setSystemLanguage: error: $it", it) })
        }

        /** Asks the user to confirm and then signs the user out (their registration is forgotten). */
        @JvmStatic
        fun confirmSignOut(context: Context) {
            // Nothing is cleared until the positive button is pressed; the reload is observed on
            // the main thread because it touches the activity's views.
            AlertDialog.Builder(context)
                    .setMessage(t("label_wdaa_sign_out_confirm"))
                    .setPositiveButton(t("label_wdaa_sign_out")) { _, _ ->
                        GuestHelper.get().userRepository.clearUser()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ (context as? SettingsActivity)?.reload() }, { Log.w(TAG, "signOut: error: $it", it) })
                    }
                    .setNegativeButton(t("Label_wdaa_cancel"), null)
                    .show()
        }

        private fun chooseLanguage(context: Context) {
            // Read again when the option is tapped, so the dialog lists the current
            // configuration's languages; the chosen index maps straight back to a Lang because the
            // items are built from this same list.
            val langs: List<LocalizationUtils.Lang> = ConfigurationManager.getConfiguration()?.langs.orEmpty()
            AlertDialog.Builder(context)
                    .setTitle(t("Label_wdaa_select_language"))
                    .setItems(langs.map { it.toString() }.toTypedArray()) { _, which ->
                        SetupHelpers.setCorrectLanguageAndSystemLanguageIfGP(langs[which].code)
                        (context as? SettingsActivity)?.reload()
                    }
                    .setNegativeButton(t("Label_wdaa_cancel"), null)
                    .show()
        }
    }
}
