/*
 * Describes the persisted setup and key state, so callers can depend on it rather than on
 * BackendStore.
 */
package com.zalletra.doorlock.backend

interface BackendStoreInterface {

    var setupId : Long?
    var keyId : Long?
    var loopKeyCredentials: String?
    var jwmKeyCredentials: String?
    var keyEmail: String?
    fun clear(): Unit
}
