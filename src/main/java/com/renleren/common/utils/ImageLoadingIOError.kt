package com.renleren.common.utils

/**
 * I/O failure reported by UIL
 */
class ImageLoadingIOError(message: String, cause: Throwable?) : RuntimeException(message, cause)
