package br.com.alneno.indigo.lklib.entity

/**
 * Class to store the versions of a device.<br></br>
 * It holds the application version and the internal version.<br></br>
 * The getFullVersion shows the complete version using the two fields.
 */
class LKVersion(applicationVersion: String?, actualVersion: String) {
  /**
   * Version of the application.
   */
  var appVersion: String? = null

  /**
   * Internal version of the lock software.
   */
  var internalVersion: String? = null

  /**
   * Returns the version formatted using the appVersion + "-" + internalVersion.
   */
  val fullVersion: String
    get() {
      // This is reachable only by setting appVersion to null after construction. init turns null
      // into "".
      if (appVersion == null) {
        return ""
      }

      var fullVersion = ""

      // The dash is added only between two non-empty parts. "1.2" with "34" gives "1.2-34", and ""
      // with "34" gives "34".
      if (appVersion!!.isNotEmpty()) {
        fullVersion += appVersion
      }

      internalVersion?.let {
        if (fullVersion.isNotEmpty()) {
          fullVersion += "-"
        }
        fullVersion += it
      }

      return fullVersion
    }

  /**
   * Constructor to set the appVersion and internalVersion of the LKVersion.
   */
  init {
    // Null becomes "", so fullVersion still shows the internal version.
    appVersion = applicationVersion ?: ""
    internalVersion = actualVersion
  }
}
