/*
 * Either the repository is disabled, or it is enabled with a config and an API client built from
 * that config unless another client is passed.
 */
package com.zalletra.checkinpestana

sealed class PestanaRepositoryState {
    object Disabled : PestanaRepositoryState()
    data class Enabled(val config: PestanaCloudConfig, val api: PestanaCloudApiClient = PestanaCloudApiClient(config)) :
        PestanaRepositoryState()
}
