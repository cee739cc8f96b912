/*
 * Plain Exception subclass carrying only a message, with no extra state.
 */
package app.errors

class LKClientException(message: String): Exception(message) {

}
