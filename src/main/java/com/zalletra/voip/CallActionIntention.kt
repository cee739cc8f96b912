package com.zalletra.voip

/**
 * What the guest asked for before the call reached the phone: answer it, reject it, or nothing yet.
 */
enum class CallActionIntention {
    Unknown,
    PickUp,
    Reject
}
