package com.zalletra.forms

/**
 * What a form's submit button shows: its label, or a loading state while a submit is in flight.
 */
enum class ButtonState {
    None,
    Loading
}
