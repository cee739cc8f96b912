/*
 * Clears chat, request and user data together by merging the three repositories' clear
 * Completables, each resolved from the global Koin context on every call.
 */
package com.zalletra.guestassistant

import com.zalletra.guestassistant.chat.ChatRepository
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.Completable
import io.reactivex.annotations.CheckReturnValue
import org.koin.standalone.StandAloneContext

@CheckReturnValue
fun guestAssistantClearAllUserRelatedStuff(): Completable {
    // mergeArray subscribes to all three at once; it completes when all complete and fails on the
    // first error.
    return Completable.mergeArray(
        StandAloneContext.getKoin().koinContext.get<ChatRepository>().clear(),
        StandAloneContext.getKoin().koinContext.get<RequestsRepository>().clear(),
        StandAloneContext.getKoin().koinContext.get<UserRepositoryInterface>().clearUser()
    )
}
