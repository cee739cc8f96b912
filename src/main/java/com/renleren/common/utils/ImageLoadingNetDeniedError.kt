package com.renleren.common.utils

/**
 * Network denied failure reported by UIL
 */
class ImageLoadingNetDeniedError(message: String, cause: Throwable?) : RuntimeException(message, cause)
