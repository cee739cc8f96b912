package com.zalletra.guestassistant.requests

/**
 * Both values are null when the request has no uniworld part; confirmed maps to NEW's color,
 * otherwise WORKING's.
 */
val Request.uniworldStateLbl: String? get() = uniworld?.let { if (it.confirmed) "confirmed" else "pending" }
val Request.uniworldStateColor: Int? get() = uniworld?.let { if (it.confirmed) RequestState.NEW else RequestState.WORKING }?.color
