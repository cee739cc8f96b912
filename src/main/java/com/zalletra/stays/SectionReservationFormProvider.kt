/*
 * Exposes the activity's reservation form rows as a no-argument function.
 */
package com.zalletra.stays

private object SectionReservationFormProvider : () -> List<StaysRowVM>
{
	override fun invoke()
		= StaysActivity.getSectionReservationForm()
}
