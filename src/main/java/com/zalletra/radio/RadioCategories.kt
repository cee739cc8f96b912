/*
 * A serializable value that pairs a category name with a mutable selection flag.
 */
package com.zalletra.radio

import java.io.Serializable

data class RadioCategories(val category: String, var selected: Boolean) : Serializable
