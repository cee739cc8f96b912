package br.com.alneno.indigo.lklib.commands

import br.com.alneno.indigo.lklib.entity.LKCommDevice

/**
 * Command message provider manager.
 *
 */
object LKCommandMessageManager {
    /**
     * Get a command message provider for the user and device.
     */
    @JvmStatic
    fun getProvider(device: LKCommDevice, userId: Int): LKCommandMessageProvider {
        // A device that holds a key gets the admin provider, which builds messages locally; a
        // device without one gets the guest provider.
        val provider: LKCommandMessageProvider = if (device.key != null) {
            LKCommandMessageProviderAdmin()
        } else {
            LKCommandMessageProviderGuest()
        }
        // The provider reads these fields each time it builds a message.
        provider._device = device
        provider._userId = userId
        return provider
    }
}
