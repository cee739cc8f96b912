package logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

//
// Logger factory helpers.
//
inline fun <reified T> T.loggerFor(): Logger = LoggerFactory.getLogger(T::class.java)!!

fun Int.hexString(): String = (toLong() and 0xffffffffL).toString(16).padStart(8, '0')

/**
 * Logger named after T's simple name followed by the receiver's identity
 * hash code in hex, so each live instance gets its own logger.
 */
inline fun <reified T> T.loggerForInstance(): Logger =
    LoggerFactory.getLogger(T::class.java.simpleName + "" + identityTag())

fun <T> T.identityTag(): String = System.identityHashCode(this).hexString()
