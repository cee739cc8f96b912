/*
 * Holds optional info fields, with id 0 and every string null by default, and copies them in the
 * same order into an AdditionalInfo.
 */
package pt.beware.RouteCore

class AdditionalInformation(
        private val id: Int = 0,
        private val name: String? = null,
        private val description: String? = null,
        private val multimedia: String? = null,
        private val icon: String? = null) {

    fun toAdditionalInfo() : AdditionalInfo {
        return AdditionalInfo(id, name, description, multimedia, icon)
    }
}
