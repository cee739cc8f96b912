/*
 * Configures the header row type by inflating R.layout.stays_header_row and binding each view
 * through HeaderRowBinder, which calls back into the activity.
 */
package com.zalletra.stays

import com.renleren.common.utils.ViewHolderRegistration

import kotlin.Unit

internal class HeaderRowModelConfig(private val activity: StaysActivity) : (ViewHolderRegistration.ModelConfig<StaysRowVM.HeaderRow>) -> Unit {
    override fun invoke(config: ViewHolderRegistration.ModelConfig<StaysRowVM.HeaderRow>) {
        config.inflate(R.layout.stays_header_row)
        config.binding(HeaderRowBinder(activity))
    }
}
