/*
 * Small conversions and checks for numbers, booleans and character sequences: human-readable byte
 * sizes, dp-to-pixel scaling by ImageUtils.density, fixed-decimal formatting, null-tolerant
 * emptiness tests and boolean-guarded blocks that return null when skipped.
 */
@file:JvmName("ScalarExtensions")

package com.renleren.common.extensions

import com.renleren.common.utils.ImageUtils
import java.text.DecimalFormat
import java.util.Date
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt

fun Long.toReadableFileSize(toMB: Boolean = false, fromKB: Boolean = false): String {
    // Zero or negative sizes give a bare "0" with no unit.
    if (this <= 0) return "0"

    // With fromKB the receiver counts kilobytes and is scaled to bytes first.
    val bytes = this * (if (fromKB) 1024L else 1L)

    val units: Array<String> = arrayOf("B", "kB", "MB", "GB", "TB")

    // The unit index is the floor of log base 1024; for example, 1,500,000 bytes gives 2.05, so
    // index 2, and 1.43 formats as "1 MB". toMB forces index 2.
    val digitGroups = if (toMB) 2 else (log10(bytes.toDouble()) / log10(1024.0)).toInt()
    return DecimalFormat("#,##0").format(bytes / 1024.0.pow(digitGroups)) + " " + units[digitGroups]
}

fun Int.toReadableFileSize(toMB: Boolean = false, fromKB: Boolean = false): String = this.toLong().toReadableFileSize(toMB, fromKB)

fun Int.toHex(): String = Integer.toHexString(this)

/** Converts a DIP dimension to pixels. */
fun Int.dp(): Int = (this * ImageUtils.density).roundToInt()

/**
 * Unlike dp(), the scaled value is not rounded.
 */
fun Int.dpF(): Float = (this * ImageUtils.density)

/** Converts a DIP dimension to pixels. */
fun Float.dp(): Int = (this * ImageUtils.density).roundToInt()

/** Converts a DIP dimension to pixels. */
fun Double.dp(): Int = (this * ImageUtils.density).roundToInt()

/**
 * Formatting uses the default locale, so the decimal separator may be a comma.
 */
fun Double.format(decimals: Int): String = String.format("%." + decimals + "f", this)
fun Float.format(decimals: Int): String = String.format("%." + decimals + "f", this)

fun Long.toDate() = Date(this)

/**
 * Builds a new list that drops null and zero-length items and keeps order.
 */
fun <T : CharSequence?> Array<out T>.filterNotEmpty(): List<T> = ArrayList<T>().apply { for (item in this@filterNotEmpty) if (item != null && item.isNotEmpty()) this.add(item) }
fun <T : CharSequence?> List<out T>.filterNotEmpty(): List<T> = ArrayList<T>().apply { for (item in this@filterNotEmpty) if (item != null && item.isNotEmpty()) this.add(item) }

/**
 * The contract lets callers assign vals inside the block; the result is null when false or when
 * the block itself returns null.
 */
@OptIn(ExperimentalContracts::class)
fun <R> Boolean.whenTrue(block: () -> R): R? {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return if (this) block() else null
}

@OptIn(ExperimentalContracts::class)
fun <R> Boolean.whenFalse(block: () -> R): R? {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return if (!this) block() else null
}

fun CharSequence?.hasChars(): Boolean = (this?.length ?: 0) > 0

fun CharSequence?.hasText(): Boolean = this?.isNotBlank() ?: false


/**
 * Null or empty gives false; isDigit accepts any Unicode digit, not only ASCII 0-9.
 */
fun CharSequence?.isNumeric(): Boolean = (this?.length ?: 0 > 0) && this?.all { it.isDigit() } ?: false

fun compare(a: Int, b: Int): Int = a.compareTo(b)

/**
 * For example, true.log("ok") gives "ok:√".
 */
fun Boolean.log(name: String): String = "$name:${if (this) "√" else "X"}"
fun Boolean.toChar(): String = if (this) "√" else "X"
