/*
 * Turns a Universal Image Loader FailReason into a typed RuntimeException that carries the image
 * URI and the original cause, then hands it to Log with the tag. Decoding and unmatched failure
 * types go to Log.w, while I/O, network-denied and out-of-memory failures go to Log.i.
 */
package com.renleren.common.utils

import com.nostra13.universalimageloader.core.assist.FailReason

/**
 * Logs the error from a UniversalImageLoader failure.
 */
object ImageLoadingErrorLogger {
    @JvmStatic
    fun log(tag: String, imageUri: String, failReason: FailReason) {
        // Each message reads "uri - cause", so a null cause shows up as the text null.
        when (failReason.type) {
            FailReason.FailType.IO_ERROR ->
                Log.i(tag, ImageLoadingIOError("$imageUri - ${failReason.cause}", failReason.cause))
            FailReason.FailType.DECODING_ERROR ->
                Log.w(tag, ImageLoadingDecodingError("$imageUri - ${failReason.cause}", failReason.cause))
            FailReason.FailType.NETWORK_DENIED ->
                Log.i(tag, ImageLoadingNetDeniedError("$imageUri - ${failReason.cause}", failReason.cause))
            FailReason.FailType.OUT_OF_MEMORY ->
                Log.i(tag, ImageLoadingOOMError("$imageUri - ${failReason.cause}", failReason.cause))
            else ->
                Log.w(tag, ImageLoadingUnknownError("$imageUri - ${failReason.cause}", failReason.cause))
        }
    }
}
