/*
 * Pairs an identity document Type with a translated label that toString returns for display. A
 * missing translation throws in the secondary constructor.
 */
package com.zalletra.checkinpestana

import com.zalletra.app.t
import com.zalletra.checkinpestana.pestana.Type

class IdentityTypeUI(val t: Type, val name: String) {
    constructor(t: Type) : this(t, name = when (t) {
        Type.CitizenCard -> t("citizen_id")!!
        Type.Passport -> t("passport")!!
        Type.Other -> t("other")!!
    })

    override fun toString(): String {
        return name
    }
}
