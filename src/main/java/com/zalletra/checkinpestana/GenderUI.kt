/*
 * Pairs a Gender with a translated label that toString returns for display. The secondary
 * constructor throws if a translation is missing.
 */
package com.zalletra.checkinpestana

import com.zalletra.app.t
import com.zalletra.checkinpestana.pestana.Gender

class GenderUI(val g: Gender, val name: String) {
    constructor(g: Gender) : this(g, name = when (g) {
        Gender.Male -> t("male")!!
        Gender.Female -> t("female")!!
        Gender.Unknown -> t("unknown")!!
    })

    override fun toString(): String {
        return name
    }
}
