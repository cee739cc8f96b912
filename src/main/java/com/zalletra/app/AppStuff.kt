/*
 * A replaceable text hook that maps null to empty, plus a Koin context getter.
 */
package com.zalletra.app

import org.koin.core.KoinContext
import org.koin.standalone.StandAloneContext

var t: (String?) -> String = { it ?: "" }

val koinContext: KoinContext get() = StandAloneContext.getKoin().koinContext
