package com.zalletra.stays

import java.util.concurrent.TimeoutException

private class TimeoutMessageRewriter(private val tag: String, private val msg: String) : (Throwable) -> Throwable
{
	// Timeouts are replaced, dropping their stack; a null message throws.
	override fun invoke(t: Throwable)
		= if (t is TimeoutException) TimeoutException(t.message!!.replaceFirst("The source", "$tag.$msg"))
		else t
}
