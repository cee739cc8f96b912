/*
 * Turns country codes into flag emoji by shifting each letter to a regional indicator code point,
 * and checks whether text consists only of emoji by comparing how much of it EmojiSpans cover with
 * its length.
 */
package com.zalletra

import android.text.Spanned
import android.widget.TextView
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiSpan

/**
 * Maps each letter to the hex code of its regional indicator symbol.
 */
fun String.toEmojiUnicodeStr() = toUpperCase().toList().map { Integer.toHexString(127397 + it.toInt()) }

/**
 * Converts ISO-3166 2 letter country code into emoji flag
 */
fun String.countryCodeToFlagEmoji() = toUpperCase().toList().map { 127397 + it.toInt() }.asUnicodeToString()

fun IntArray.asUnicodeToString() = map { Character.toChars(it).asIterable() }.flatMap { it }.let { String(it.toCharArray()) }

fun List<Int>.asUnicodeToString() = map { Character.toChars(it).asIterable() }.flatMap { it }.let { String(it.toCharArray()) }

/**
 * Empty text counts as emoji-only, since the span sum and the length are both zero.
 */
fun Spanned.isEmojiOnly(): Boolean =
    getSpans(0, length, EmojiSpan::class.java).map { getSpanEnd(it) - getSpanStart(it) }.let {
        it.sum() == length
    }

fun TextView.isEmojiOnly(): Boolean =
    text.let { (it as? Spanned)?.isEmojiOnly() == true }

/**
 * Text that EmojiCompat does not return as Spanned is treated as not emoji-only.
 */
fun CharSequence.isEmojiOnly(): Boolean = (EmojiCompat.get().process(this) as? Spanned)?.isEmojiOnly() == true
