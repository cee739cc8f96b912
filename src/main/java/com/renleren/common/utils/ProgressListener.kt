package com.renleren.common.utils

/** Told how a transfer goes: bytes so far, total length (-1 when unknown) and whether it ended. */
fun interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
