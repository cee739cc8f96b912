/*
 * Collects standalone Android helpers for date wording, emoji setup, error messages, URL parsing,
 * ViewModel and Koin lookups, logging, vibration, regex escaping and dialogs, each working only on
 * its own arguments. Several read global objects instead: translations through t, demo mode
 * through AppObservables, screen density through ImageUtils.
 */
package com.zalletra

import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.provider.FontRequest
import androidx.core.text.parseAsHtml
import androidx.core.view.ViewCompat
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.cantrowitz.rxbroadcast.RxBroadcast
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.common.R
import com.zalletra.forms.FormFieldType
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.koin.standalone.KoinComponent
import org.threeten.bp.LocalDate
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.temporal.ChronoUnit
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder
import kotlin.math.roundToInt

/**
 * As a PublishSubject it hands each IntArray only to observers subscribed at that moment, so
 * values pushed before anyone subscribes are lost.
 */
val CameraPermissionRequestObservable: PublishSubject<IntArray> = PublishSubject.create()

/**
 * The day count is positive for past dates. For example, two to six days ago gives the capitalised
 * weekday name, and so does any future date, since negatives fall in the third branch; seven or
 * more days ago gives the localized long date. The date is taken in the value's own offset, not
 * the device zone.
 */
fun translatedRelativeDate(offsetDateTime: OffsetDateTime, today: LocalDate = LocalDate.now()) = when (ChronoUnit.DAYS.between(offsetDateTime.toLocalDate(), today)) {
    0L -> t("today")
    1L -> t("yesterday")
    in Long.MIN_VALUE..6L -> offsetDateTime.format(DateTimeFormatter.ofPattern("eeee")).capitalize()
    else -> offsetDateTime.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG))
}

fun Application.initEmoji() {
    // Loads the emoji font from the Google Play services font provider, checked against the listed
    // certificates; setReplaceAll(true) makes EmojiCompat render every emoji with that font,
    // including ones the system font already supports.
    val config = FontRequestEmojiCompatConfig(this,
            FontRequest(
                    "com.google.android.gms.fonts",
                    "com.google.android.gms",
                    "Noto Color Emoji Compat",
                    R.array.com_google_android_gms_fonts_certs))
            .setReplaceAll(true)

    // The callback only logs the outcome; no other code here waits for it.
    EmojiCompat.init(config).registerInitCallback(object : EmojiCompat.InitCallback() {
        override fun onInitialized() {
                Log.i("EmojiCompat", "Initialized")
        }

        override fun onFailed(throwable: Throwable?) {
            Log.w("EmojiCompat", "Init Failed", throwable)
        }
    })
}

/**
 * The default is 6 dp in pixels, e.g. a density of 2.0 gives 12; a null receiver does nothing.
 */
@JvmOverloads
fun View?.setElevation(set: Boolean, value: Int = (6 * ImageUtils.density).roundToInt()) {
    if (this != null)
        ViewCompat.setElevation(this, if (set) value.toFloat() else 0f)
}

/**
 * Returns a simple message for the user: "Error"
 *
 * When in demo mode returns a more explicit one to be able to determine the
 * nature of the error: "Error<br/><br/><small>error text</small>
 *
 * @param error the exception message
 * @param prefix the message we want to show without the error
 */
fun lightErrorMessage(prefix: String, error: String? = null): CharSequence
        = if (AppObservables.isDemo && error?.trim()?.isNotEmpty() == true)
    "${prefix.replace("\n", "<br/>")}<br/><br/><small><font color='grey'>$error</font></small>".parseAsHtml()
else
    prefix

/**
 * Returns an Observable that emits once right away and then on every [Intent.ACTION_TIME_TICK] broadcast.
 */
fun minuteTicks(context: Context): Observable<Unit> {
    // The system sends ACTION_TIME_TICK each minute only to receivers registered at runtime, which
    // RxBroadcast does; map discards the Intent.
    return RxBroadcast.fromBroadcast(context, IntentFilter(Intent.ACTION_TIME_TICK))
            .map { }
            .startWith(Unit)
}

fun isPersistent(type: FormFieldType) =
        type is FormFieldType.TABLE_NUMBER || type is FormFieldType.OTHER_CLIENTS

fun getLastPath(url: String): String {
    val uri = URI(url)
    return uri.path.substring(uri.path.lastIndexOf('/') + 1)
}


fun getQueryParams(url: String): Map<String, List<String>> {
    try {
        val params = HashMap<String, MutableList<String>>()

        val urlParts = url.substringBefore('#').split("\\?".toRegex())
        if (urlParts.size > 1) {
            val query = urlParts[1]
            for (param in query.split("&".toRegex())) {
                val pair = param.split("=".toRegex(), 2)
                val key = URLDecoder.decode(pair[0], "UTF-8")
                var value = ""
                if (pair.size > 1) {
                    value = URLDecoder.decode(pair[1], "UTF-8")
                }

                var values: MutableList<String>? = params[key]
                if (values == null) {
                    values = ArrayList()
                    params[key] = values
                }
                values.add(value)
            }
        }
        return params
    } catch (ex: UnsupportedEncodingException) {
        // UTF-8 support is required on every Java platform, so this branch cannot be reached.
        throw AssertionError(ex)
    }

}

/**
 * The ViewModel is scoped to this activity, so repeated calls for the same class return one shared
 * instance.
 */
inline fun <reified T : ViewModel> FragmentActivity.provideViewModel(): T {
    return ViewModelProviders.of(this).get(T::class.java)
}


/**
 * Scoped to the fragment, so this instance differs from the one its activity would return.
 */
inline fun <reified T : ViewModel> Fragment.provideViewModel(): T {
    return ViewModelProviders.of(this).get(T::class.java)
}

fun KoinComponent.containsProperty(name: String): Boolean {
    return koin.propertyResolver.containsKey(name)
}

/**
 * The caller chooses T; nothing here checks the stored value's type.
 */
fun <T> KoinComponent.getPropertyOrNull(name: String): T? {
    return koin.propertyResolver.getValue(name)
}

fun KoinComponent.deleteProperty(name: String) {
    koin.propertyResolver.delete(name)
}



/**
 * Show logs and print stack trace
 */
fun showLogAndTrace(e: Exception) {
    // Prints the full stack trace but logs only the message, which may be null.
    e.printStackTrace()
    Log.d(e.message)
}

/**
 * Show logs and print stack trace
 */
fun showLogAndTrace(TAG: String, e: Exception) {
    e.printStackTrace()
    Log.d(TAG, e.message)
}

/**
 * Show logs and print stack trace
 */
fun showLogAndTrace(e: Throwable) {
    e.printStackTrace()
    Log.d(e.message)
}

/**
 * Show logs and print stack trace
 */
fun showLogAndTrace(TAG: String, e: Throwable) {
    e.printStackTrace()
    Log.d(TAG, e.message)
}

/**
 * Vibrates with an error pattern.
 */
fun vibrateOnError(vibrator: Vibrator) {
    val builder = AudioAttributes.Builder()
    builder.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
    val audioAttributes = builder.build()

    // Waveform timings alternate off and on, starting with off: wait 200 ms, buzz 400, wait 200,
    // buzz 400; -1 means no repeat. Before API 26 it vibrates once for 400 ms.
    val buzzPattern = longArrayOf(200, 400, 200, 400)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val vibe = VibrationEffect.createWaveform(buzzPattern, -1)
        vibrator.vibrate(vibe, audioAttributes)
    } else {
        // This method was deprecated in API level 26
        vibrator.vibrate(400)
    }

}

fun String.escapeSpecialRegexCharacter(): String{

    var returnBaseURL = this

    // The backslash comes first so that backslashes added for later characters are not escaped
    // again; "a.b?" becomes "a\.b\?". Only these seven characters are escaped.
    for(c in listOf("\\", "?", "+", "*", "(", ")", ".")){
        returnBaseURL =  returnBaseURL.replace(c,  "\\" + c)
    }

    return returnBaseURL
}

fun showCustomeAlert(context: Context, msg: String, buttonText: String = "OK"){
    val alertDialog = Dialog(context)
    // A window feature must be requested before setContentView adds content.
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Back and outside touches do not close it; only the button does.
    alertDialog.setCancelable(false)
    alertDialog.setContentView(R.layout.alert_layout)
    val text = alertDialog.findViewById(R.id.status_alert) as TextView
    text.setText(msg)
    val dialogButton = alertDialog.findViewById(R.id.positive_btn_alert) as Button
    dialogButton.text = buttonText
    dialogButton.setOnClickListener { alertDialog.dismiss() }
    alertDialog.show()

}

fun showSimpleAlert(context: Context, title:String = "Error", msg: String, buttonText: String = "OK"): AlertDialog{
    val builder = AlertDialog.Builder(context)
    builder.setTitle(title)
    builder.setMessage(msg)
    // AlertDialog closes itself when a button is pressed, so the empty listener is enough; the
    // returned dialog lets callers dismiss it in code.
    builder.setPositiveButton(buttonText) { dialog, which -> }
    val dialog = builder.create()
    dialog.setCancelable(false)
    dialog.show()
    return dialog
}


/**
 * Because T is reified, the cast is checked at runtime and throws ClassCastException at this call
 * on a mismatch.
 */
inline fun <reified T> Any.cast(): T = this as T
