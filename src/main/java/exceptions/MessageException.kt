package exceptions

/**
 * A message could not be built or read (encryption, HMAC or a missing key).
 */
class MessageException(message: String) : Exception(message)
