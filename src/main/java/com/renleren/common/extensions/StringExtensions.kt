@file:JvmName("StringExtensions")

package com.renleren.common.extensions

import android.graphics.Color
import android.webkit.URLUtil
import androidx.core.text.HtmlCompat
import okio.Buffer
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.Normalizer
import java.util.UUID
import java.util.regex.Pattern

/**
 * Null gives "", not the prefix alone.
 */
fun String?.prefixOrEmpty(prefix: String): String {
    return if (this != null) {
        prefix + this
    } else {
        ""
    }
}

/** Replaces 'Ł' and 'ł' with 'L' and 'l'. */
private fun stripAccentsConvertRemainingAccentCharacters(builder: StringBuilder) {
    // NFD does not decompose Ł and ł, so they are swapped by hand; length stays the same, which
    // keeps the indices valid.
    val length = builder.length
    for (i in 0 until length) {
        if (builder[i].toInt() == 0x141) {
            builder.deleteCharAt(i)
            builder.insert(i, 'L')
        } else if (builder[i].toInt() == 0x142) {
            builder.deleteCharAt(i)
            builder.insert(i, 'l')
        }
    }
}

fun String.stripAccents(): String {
    // After NFD decomposition, combining marks are removed, so "é" becomes "e".
    val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
    val decomposed = Normalizer.normalize(this, Normalizer.Form.NFD)

    val builder = StringBuilder(decomposed)
    stripAccentsConvertRemainingAccentCharacters(builder)
    return pattern.matcher(builder).replaceAll("")
}

val ASCIIfyPattern: Regex by lazy { "[^\\p{ASCII}]".toRegex() }
/**
 * Every non-ASCII char is dropped, so "Ł" vanishes instead of becoming "L".
 */
fun String.normalizeToAscii(): String = Normalizer.normalize(this, Normalizer.Form.NFD).replace(ASCIIfyPattern, "")

/**
 * Form encoding: a space becomes "+", not "%20".
 */
val String.urlEncoded: String get() = URLEncoder.encode(this, "UTF-8")
val String.urlDecoded: String get() = URLDecoder.decode(this, "UTF-8")

val String.htmlDecoded: String get() = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null).toString()

/**
 * Unparseable color strings give null instead of throwing.
 */
fun String.asColorOrNull(): Int? = try {
    Color.parseColor(this)
} catch (e: Throwable) {
    null
}

/**
 * Abbreviates a String using ellipses. This will turn
 * "Now is the time for all good men" into "Now is the time for..."
 *
 * Specifically:
 * - If `str` is less than `maxWidth` characters long, return it.
 * - Else abbreviate it to `(substring(str, 0, max-3) + "...")`.
 * - If `maxWidth` is less than `4`, throw an IllegalArgumentException.
 * - In no case will it return a String of length greater than `maxWidth`.
 *
 * <pre>
 * StringUtils.abbreviate(null, *)      = null
 * StringUtils.abbreviate("", 4)        = ""
 * StringUtils.abbreviate("abcdefg", 6) = "abc..."
 * StringUtils.abbreviate("abcdefg", 7) = "abcdefg"
 * StringUtils.abbreviate("abcdefg", 8) = "abcdefg"
 * StringUtils.abbreviate("abcdefg", 4) = "a..."
 * StringUtils.abbreviate("abcdefg", 3) = IllegalArgumentException
</pre> *
 *
 * @param str  the String to check, may be null
 * @param maxWidth  maximum length of result String, must be at least 4
 * @return abbreviated String, `null` if null String input
 * @throws IllegalArgumentException if the width is too small
 */
fun String?.abbreviate(maxWidth: Int): String? {
    if (this == null) {
        return null
    }
    if (maxWidth < 4) {
        throw IllegalArgumentException("Minimum abbreviation width is 4")
    }
    // A string exactly maxWidth long is returned unchanged.
    if (length <= maxWidth) {
        return this
    }
    return take(maxWidth - 3) + "..."
}

/**
 * Prepends the prefix to the start of the string if the string does not already start with the prefix.
 * If this String is empty (""), the prefix will not be prepended.
 *
 * @param prefix The prefix to start the string.
 * @return The updated string.
 */
infix fun String.prependIfMissing(prefix: String): String = if (isNotEmpty() && !startsWith(prefix)) prefix + this else this

/**
 * Appends the suffix to the end of the string if the string does not already end with the suffix.
 * If this String is empty (""), the suffix will not be appended.
 *
 * @param suffix The suffix to end the string.
 * @return The updated string.
 */
infix fun String.appendIfMissing(suffix: String): String = if (isNotEmpty() && !endsWith(suffix)) this + suffix else this

/** Replaces all literal `\n` with actual line breaks. */
fun String.breakLines(): String = replace("\\n", "\n")

/**
 * Throws IllegalArgumentException on malformed input.
 */
fun CharSequence.toUuid(): UUID = UUID.fromString(this.toString())

fun String.newLinesToBr(): String = replace("\n", "<br/>")

fun CharSequence?.orEmptyCS(): CharSequence = this ?: ""

/**
 * Bytes come from the platform default charset, so the hash depends on it.
 */
fun String.sha256hash(): String = Buffer().writeString(this, Charset.defaultCharset()).sha256().hex()
fun String.md5Hash(): String = Buffer().writeString(this, Charset.defaultCharset()).md5().hex()

/**
 * Only http and https URLs pass; anything else, including null, gives null.
 */
fun String?.filterHttpUrl(): String? = if (!URLUtil.isNetworkUrl(this)) null else this

fun String?.debugIsNullableStr(): String = if (this != null) "√" else "X"
fun String?.existsStr(): String = if (this != null) "√" else "X"
