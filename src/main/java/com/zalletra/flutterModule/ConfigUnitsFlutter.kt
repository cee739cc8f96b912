/*
 * Carries the units-of-measurement setting, mapped by Gson from JSON.
 */
package com.zalletra.flutterModule

import com.google.gson.annotations.SerializedName

data class ConfigUnitsFlutter(@SerializedName("unitsOfMeasurement") val unitsOfMeasurement: String)
