/*
 * Defines the three open-door screen states, and each one passes a translated title, status text
 * and animation resource to the base class. Only Scanning sets the logo flag and the room PIN.
 */
package com.zalletra.doorlock.integration

import com.zalletra.app.t

sealed class OpenDoorUiState(val title: String? = null, val status: CharSequence? = null, val animation: Int?, val seosLogo: Boolean = false, val roomPin: String? = null) {

    object Success : OpenDoorUiState(t("open_door"),
            t("doorlock_unlocked"), animOpen)

    data class Scanning(val isseosLogo: Boolean, val _roomPin: String?) : OpenDoorUiState(t("open_door"),
            t("doorlock_scanning").replace("\\n","\n"), animScan, isseosLogo, _roomPin)

    data class Error(val error: String) : OpenDoorUiState(t("open_door"),
            t("doorlock_failed") + "\n\n$error", animError)

    /**
     * Prints only the class name, so the Error text and the Scanning fields are left out.
     */
    override fun toString(): String {
        return "OpenDoorUiState." + this.javaClass.simpleName
    }
}
