package com.renleren.common.extensions

/** A timeout of the operation [msg] of [tag]: the message reads "tag: msg timed out". */
class TimeoutException(val tag: String, val msg: String) : java.util.concurrent.TimeoutException("$tag: $msg timed out")
