/*
 * Holds the status check that request uses to accept 2xx and 3xx codes, and a SHA-256 of a file's
 * bytes returned as lowercase hex.
 */
@file:JvmName("DownloadUrlKt")

package com.renleren.common.utils

import java.io.File
import okhttp3.Response
import okio.HashingSink
import okio.blackholeSink
import okio.buffer
import okio.source

fun Response.isSuccessfulOrRedirect() = code in 200..399

fun File.sha256(): String {
    // Bytes go to a blackhole sink, so only the running digest is kept.
    val hash: HashingSink = HashingSink.sha256(blackholeSink())
    source().buffer().use { it.readAll(hash) }
    return hash.hash.hex()
}
