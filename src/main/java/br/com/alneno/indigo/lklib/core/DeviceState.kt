package br.com.alneno.indigo.lklib.core

/**
 * Ordinals follow the declared order: GET_ROLL_COUNT, CONNECTING, READY.
 */
enum class DeviceState {
    GET_ROLL_COUNT,
    CONNECTING,
    READY
}
