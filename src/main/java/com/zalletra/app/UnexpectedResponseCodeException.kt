/*
 * An IOException that carries only a message string.
 */
package com.zalletra.app

import java.io.IOException

class UnexpectedResponseCodeException(msg: String) : IOException(msg)
