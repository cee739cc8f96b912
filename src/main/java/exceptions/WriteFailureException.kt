/*
 * An unchecked exception without message or cause; no throws clause is required.
 */
package exceptions

class WriteFailureException : RuntimeException()
