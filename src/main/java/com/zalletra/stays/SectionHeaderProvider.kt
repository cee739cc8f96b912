/*
 * Exposes the activity's section header rows as a no-argument function.
 */
package com.zalletra.stays

private object SectionHeaderProvider : () -> List<StaysRowVM>
{
	override fun invoke()
		= StaysActivity.getSectionHeader()
}
