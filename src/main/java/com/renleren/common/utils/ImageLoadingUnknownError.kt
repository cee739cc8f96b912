package com.renleren.common.utils

/**
 * Generic for UIL
 */
class ImageLoadingUnknownError(message: String, cause: Throwable?) : RuntimeException(message, cause)
