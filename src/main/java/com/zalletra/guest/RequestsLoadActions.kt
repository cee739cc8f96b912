package com.zalletra.guest

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

/** Logs that the cached user's requests were fetched; their notes are fetched next. */
internal val requestsFetchedAction = Action { Log.d("Load_requests_for_the_user", "Requests fetched, loading notes...") }

/** Logs that the cached user's requests and their notes are loaded. */
internal val requestsLoadedAction = Action { Log.d("Load_requests_for_the_user", "Requests and notes loaded.") }
