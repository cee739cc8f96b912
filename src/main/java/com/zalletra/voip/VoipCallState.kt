/*
 * Names four states a call can be in, Unknown among them.
 */
package com.zalletra.voip

enum class VoipCallState {
    Dialing,
    Connecting,
    Connected,
    Unknown
}
