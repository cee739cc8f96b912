package com.zalletra.ar

import com.zalletra.common.Analytics
import org.koin.standalone.StandAloneContext

/**
 * The app's analytics, for the AR screens (Java fragments outside Koin's components).
 */
fun getAnalyticsForAr(): Analytics = StandAloneContext.getKoin().koinContext.get()
