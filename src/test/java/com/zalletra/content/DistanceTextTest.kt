/*
 * Checks BasePoiAdapter.distanceToText under metric and imperial systems. The @After method sets
 * the default back to METRIC so later tests in the same process start from metric.
 */
package com.zalletra.content

import com.renleren.common.utils.UnitUtils
import com.zalletra.places.BasePoiAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The distance shown on a place row follows the hotel's measurement system. */
@RunWith(RobolectricTestRunner::class)
class DistanceTextTest {

    @After
    fun metric() = UnitUtils.setDefaultSystem("METRIC")

    @Test
    fun distanceTextFollowsTheUnitSystem() {
        UnitUtils.setDefaultSystem("METRIC")
        // 99.9 gives 99 m, so metres are cut down rather than rounded; null gives an empty string.
        assertEquals(listOf("99 m", "1.2 km", ""), listOf(99.9f, 1234f, null).map { BasePoiAdapter.distanceToText(it) })
        UnitUtils.setDefaultSystem("imperial")
        // 100 m gives 328 ft and 2000 m gives 1.2 mi, one decimal as in km.
        assertEquals(listOf("328 ft", "1.2 mi"), listOf(100f, 2000f).map { BasePoiAdapter.distanceToText(it) })
    }
}
