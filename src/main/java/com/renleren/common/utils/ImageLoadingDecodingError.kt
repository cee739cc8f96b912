/*
 * Unchecked exception that carries a message and an optional underlying cause.
 */
package com.renleren.common.utils

class ImageLoadingDecodingError(message: String, cause: Throwable?) : RuntimeException(message, cause)
