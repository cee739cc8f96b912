package com.zalletra.checkinpestana.pestana

/**
 * All properties are declared nullable and with default values.
 */
data class PestanaLoginResponse (

  var status: Status? = null,

  var profile: ProfilePestana? = null,

  )
