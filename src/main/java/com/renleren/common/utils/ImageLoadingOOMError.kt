package com.renleren.common.utils

/**
 * Out of memory failure reported by UIL
 */
class ImageLoadingOOMError(message: String, cause: Throwable?) : RuntimeException(message, cause)
