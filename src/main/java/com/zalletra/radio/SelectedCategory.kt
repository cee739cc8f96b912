/*
 * A serializable value that pairs a category name with a mutable position index.
 */
package com.zalletra.radio

import java.io.Serializable

data class SelectedCategory(val category: String, var position: Int) : Serializable
