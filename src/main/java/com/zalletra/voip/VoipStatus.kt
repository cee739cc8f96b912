package com.zalletra.voip

/**
 * Where the phone stands for the current stay: switched off, being checked, no check-in, no
 * account configured, or ready to call.
 */
sealed class VoipStatus {
    object Disabled : VoipStatus() {
        override fun toString() = this.javaClass.simpleName
    }

    object CheckingStatus : VoipStatus() {
        override fun toString() = this.javaClass.simpleName
    }

    object NoCheckin : VoipStatus() {
        override fun toString() = this.javaClass.simpleName
    }

    object NotSetup : VoipStatus() {
        override fun toString() = this.javaClass.simpleName
    }

    object Ready : VoipStatus() {
        override fun toString() = this.javaClass.simpleName
    }
}
