/*
 * Renders markdown into Android spans and installs them on TextViews. commonMarkToSpans first
 * rewrites phone numbers in the text into tel: links. It then parses the result with
 * strikethrough, table, task-list and autolink extensions and walks the tree with
 * AllLineBreaksVisitor into a SpannableBuilder. Images load through an OkHttp client whose
 * responses are forced cacheable for a year. The TextView extensions set the finished spans with a
 * link movement method that can report each clicked URL to the caller.
 */
package com.zalletra.common

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import android.widget.TextView
import com.renleren.common.CFApp
import com.renleren.common.utils.UrlUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.commonmark.ext.autolink.AutolinkExtension
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.parser.Parser
import ru.noties.markwon.Markwon
import ru.noties.markwon.SpannableBuilder
import ru.noties.markwon.SpannableConfiguration
import ru.noties.markwon.il.AsyncDrawableLoader
import ru.noties.markwon.il.NetworkSchemeHandler
import ru.noties.markwon.renderer.ImageSizeResolver
import ru.noties.markwon.spans.SpannableTheme
import ru.noties.markwon.tasklist.TaskListExtension
import java.util.Locale

/**
 * A null text skips conversion and clears the view through setCommonMarkSpans. Otherwise a new
 * CommonMarkImplementation is built for this view's context on every call.
 */
fun TextView.setCommonMark(text: CharSequence?, linkClickListener: ((String) -> Unit)? = null) {
    setCommonMarkSpans(text?.let { CommonMarkImplementation(this.context).convertToSpans(it) }, linkClickListener)
}

fun TextView.setNoCopySpannableFactory() {
    setSpannableFactory(NoCopySpannableFactory())
}

fun TextView.setCommonMarkSpans(spans: CharSequence?, linkClickListener: ((String) -> Unit)? = null) {
    if (spans == null) {
        // The cast selects the CharSequence overload of setText among its overloads.
        setText(null as CharSequence?)
    } else {
        val methodBuilder = BetterLinkMovementMethod.newInstance()
        if (linkClickListener != null) {
            methodBuilder.setOnLinkClickListener { _, url ->
                linkClickListener.invoke(url)
                // Returning false tells the movement method the listener did not consume the
                // click, so its default link handling still runs after the callback.
                false
            }
        }

        Markwon.setText(this, spans, methodBuilder)
    }
}


/**
 * The optional imageSizeResolver only affects how loaded images are sized. The returned text is
 * meant for setCommonMarkSpans or any TextView.
 */
fun commonMarkToSpans(context: Context, text: CharSequence, imageSizeResolver: ImageSizeResolver? = null): CharSequence {
    val markdown = convertPhoneNumbersToMarkdownLinks(text.toString(), context)
    val theme = SpannableTheme
            .builderWithDefaults(context)
            .tableBorderColor(Color.GRAY)
            .tableOddRowBackgroundColor(Color.WHITE)
            .bulletWidth(13)
            .bulletListItemStrokeWidth(1)
            .build()
    // This is kept as an unbuilt builder so the optional image size resolver can still be added
    // before build() is called further down.
    val configuration = SpannableConfiguration
            .builder(context)
            .theme(theme)
            .linkResolver { view, link -> UrlUtils.tryAll(view.context, link) }
            .asyncDrawableLoader(AsyncDrawableLoader.builder()
                    .addSchemeHandler(NetworkSchemeHandler.create(
                            cachingOkHttpClient()))
                    .build())

    if (imageSizeResolver != null) {
        configuration.imageSizeResolver(imageSizeResolver)
    }

    // The parser sees the text after phone-number rewriting, so the tel: links are ordinary
    // markdown links by this point.
    val node = createParser().parse(markdown)

    val builder = SpannableBuilder()
    // The configuration is built only here, after every optional setting has been applied.
    node.accept(AllLineBreaksVisitor(configuration.build(), builder))
    return builder.text()
}

private fun normalizePhoneNumber(s: String): String {
    // normalizeNumber is only available from Lollipop on. The older fallback keeps digits only, so
    // "+1 (555) 010-9999" becomes "+15550109999" on newer devices but "15550109999" on older ones.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        PhoneNumberUtils.normalizeNumber(s)
    } else {
        PhoneNumberUtil.normalizeDigitsOnly(s)
    }
}

// Turns phone numbers in the text into tel: markdown links; matches are replaced
// from last to first so the offsets of earlier matches stay valid.
private fun convertPhoneNumbersToMarkdownLinks(text: String, context: Context): String {
    var markdown = text
    val instance = PhoneNumberUtil.getInstance()
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // The SIM's country code, upper-cased, is the default region for numbers written without a
    // country prefix. POSSIBLE leniency accepts loosely valid numbers, and Long.MAX_VALUE puts no
    // limit on match attempts.
    val numbers = instance.findNumbers(markdown,
            tm.simCountryIso.toUpperCase(Locale.US),
            PhoneNumberUtil.Leniency.POSSIBLE,
            java.lang.Long.MAX_VALUE)

    for (match in numbers.reversed()) {
        // The visible link text keeps the number as written and only the tel: target is
        // normalized, so "call 555-0100" becomes "call [555-0100](tel:5550100)".
        markdown = markdown.replaceRange(match.start(), match.end(), "[${match.rawString()}](tel:${normalizePhoneNumber(match.rawString())})")
    }
    return markdown
}

/**
 * The network interceptor overwrites Cache-Control on every network response with max-age=31536000
 * (60*60*24*365 seconds). That lets the 100,000,000-byte cache in the app's cache directory keep
 * images for a year whatever the server sends. A new client is created on each commonMarkToSpans
 * call.
 */
private fun cachingOkHttpClient(): OkHttpClient {
    return OkHttpClient.Builder()
            .addNetworkInterceptor { chain ->
                chain.proceed(chain.request())
                        .newBuilder()
                        .header("Cache-Control", "max-age=" + 60 * 60 * 24 * 365)
                        .build()
            }
            .cache(Cache(CFApp.getStoredContext().cacheDir, 100000000L))
            .build()
}

/**
 * Strikethrough, tables, task lists and bare-URL autolinking are enabled on top of core
 * CommonMark.
 */
private fun createParser(): Parser {
    return Parser.Builder()
            .extensions(listOf(
                    StrikethroughExtension.create(),
                    TablesExtension.create(),
                    TaskListExtension.create(),
                    AutolinkExtension.create()
            ))
            .build()
}
