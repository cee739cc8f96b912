/*
 * Exception subclass holding just a message; adds no fields or behaviour.
 */
package app.errors

class MessageParseException(message: String): Exception(message) {
}
