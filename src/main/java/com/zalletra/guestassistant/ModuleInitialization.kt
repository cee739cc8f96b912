/*
 * Wires the guest assistant feature into Koin: one module declares singletons for an ObjectBox
 * store, HTTP clients, API wrappers and repositories, and an init function hooks routing, user
 * state and push registration into the app. Each single is built lazily on its first get and then
 * shared, so every repository uses the same store, Server and interceptors. Dependencies chain
 * from Server to the HTTP clients, from the clients to the API wrappers, and from the APIs and
 * boxes to the repositories. The module must be loaded into the standalone Koin context before
 * initGuestAssistantModule runs, because that function resolves instances from it.
 */
package com.zalletra.guestassistant

import android.content.Context
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.EntityConfig
import com.zalletra.app.Server
import com.zalletra.guestassistant.api1.ApiV1Client
import com.zalletra.guestassistant.api1.ApiV2Client
import com.zalletra.guestassistant.chat.ChatMessage
import com.zalletra.guestassistant.chat.ChatRepository
import com.zalletra.guestassistant.chat.ChatRepositoryImpl
import com.zalletra.guestassistant.chat.NiceChatApi
import com.zalletra.guestassistant.notifications.NotificationsApiV1
import com.zalletra.guestassistant.notifications.NotificationsApiV2
import com.zalletra.guestassistant.notifications.NotificationsRepository
import com.zalletra.guestassistant.notifications.NotificationsRepositoryImpl
import com.zalletra.guestassistant.notifications.PushToken
import com.zalletra.guestassistant.notifications.PushTokenRepository
import com.zalletra.guestassistant.notifications.VisibleNotification
import com.zalletra.guestassistant.notifications.registerPushTokens
import com.zalletra.guestassistant.requests.Note
import com.zalletra.guestassistant.requests.Request
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.guestassistant.requests.RequestsRepositoryV2
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserLocalRepository
import com.zalletra.guestassistant.user.UserRemoteRepository
import com.zalletra.guestassistant.user.UserRemoteRepositoryV2
import com.zalletra.guestassistant.user.UserRepository
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.ChatApiInterface
import com.zalletra.guestuapi.DeviceApiClient
import com.zalletra.guestuapi.EnvironmentHeadersInterceptor
import com.zalletra.guestuapi.LanguageHeaderInterceptor
import com.zalletra.guestuapi.NiceRequestsApi
import com.zalletra.guestuapi.UserAuthenticatedApiClient
import io.objectbox.BoxStore
import io.reactivex.rxkotlin.Observables
import io.swagger.client.api.EndUsersApi
import java.io.File
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext

const val USER_API_CONTEXT_NAME = "UserApi"

val guestAssistantKoinModule = module {
    single { CountryIsoCodeToServerId(get<Context>().resources.getString(R.string.server_country_ids)) }
    single {
        val context = get<Context>()
        // The directory deleted in the catch must match the name given to the builder, or the
        // retry reopens the same files. The rebuild loses all stored boxes, and a second failure
        // is not caught, so it escapes Koin resolution.
        try {
            val builder = MyObjectBox.builder().name("GuestAssistantBox").androidContext(context)
            builder.build()
        } catch (e: Exception) {
            // The store could not be opened: delete its files and build it again.
            File(context.filesDir, "objectbox/GuestAssistantBox").deleteRecursively()

            val builder = MyObjectBox.builder().name("GuestAssistantBox").androidContext(get<Context>())
            builder.build()
        }
    }
    // Every box below comes from this one store, so all repositories share a single database.
    single { NotificationsRepositoryImpl(get<BoxStore>().boxFor(VisibleNotification::class.java)) as NotificationsRepository }
    single { Settings(get()) }

    single { EnvironmentHeadersInterceptor.fromContext(get()) }
    // A lambda is passed instead of a value, so the language is read whenever the interceptor
    // invokes it. It yields null while no language is set.
    single { LanguageHeaderInterceptor { AppObservables.currentLanguage.value?.code } }

    single { AppObservables.build.server }
    single {
        val server = get<Server>()
        // The logger is chosen once, when the client is built: with verbose API logs it writes
        // through Log.r, otherwise through Log.d. Level BODY logs full request and response bodies
        // in both cases.
        DeviceApiClient(server.api, server.authToken, get<EnvironmentHeadersInterceptor>(), get<LanguageHeaderInterceptor>(), HttpLoggingInterceptor(if (AppObservables.verboseLogs.apis) object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) { Log.r("DeviceApiClient", message) }
        } else object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) { Log.d("DeviceApiClient", message) }
        }).apply { level = HttpLoggingInterceptor.Level.BODY })
    }
    single { get<DeviceApiClient>().createService(EndUsersApi::class.java) }

    // V1
    single { ApiV1Client(get<Server>().appUserStuff, { EntityConfig.appId }) }
    // The same language lambda as the header interceptor, read at call time rather than at
    // creation.
    single { NotificationsApiV1(get(), { AppObservables.currentLanguage.value?.code }) }
    // v2
    single { ApiV2Client() }
    single { NotificationsApiV2(get(), { AppObservables.currentLanguage.value?.code }) }

    // Pushes
    single { PushTokenRepository(get<BoxStore>().boxFor(PushToken::class.java), get()) }

    single { UserRemoteRepositoryV2(get(), get()) as UserRemoteRepository }

    // App Authenticated
    single { UserAuthenticatedApiClient(get<Server>().api, get<UserRepositoryInterface>().userObservable.map { it.accessToken ?: "" }.distinctUntilChanged(), { Log.v("UserAuthenticatedApiClient", it) }, get<EnvironmentHeadersInterceptor>(), get<LanguageHeaderInterceptor>(), HttpLoggingInterceptor(if (AppObservables.verboseLogs.apis) object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) { Log.r("UserAuthenticatedApiClient", message) }
    } else object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) { Log.d("UserAuthenticatedApiClient", message) }
    }).apply { level = HttpLoggingInterceptor.Level.BODY }) }
    single { NiceChatApi(get()) as ChatApiInterface }
    single { NiceRequestsApi(get<UserAuthenticatedApiClient>()) }
    single { RequestsRepositoryV2(get(), get<BoxStore>().boxFor(Request::class.java), get<BoxStore>().boxFor(Note::class.java), get()) as RequestsRepository }
    single { UserRepository(get(), UserLocalRepository(get<BoxStore>().boxFor(User::class.java))) as UserRepositoryInterface }

    // The chat flag is true only when the app is visible and online and EntityConfig.status is
    // Loaded with an entity whose hasChat() is true. combineLatest emits nothing until both
    // sources have emitted at least once.
    single { ChatRepositoryImpl(get(), get<BoxStore>().boxFor(ChatMessage::class.java), get(), Observables.combineLatest(AppObservables.system.appVisibleAndOnline, EntityConfig.status) { visibleAndOnline, status -> visibleAndOnline && status is EntityConfig.Status.Loaded && status.entity.hasChat() }) as ChatRepository }
}

fun initGuestAssistantModule() {
    AppRouteResolver.resolvers.add(GuestAssistantRouter())

    // Every user emission is forwarded into AppObservables.user. The returned subscription is not
    // kept, so it stays active for the rest of the process.
    StandAloneContext.getKoin().koinContext.get<UserRepositoryInterface>().userObservable.subscribe(AppObservables.user)
    // The argument is resolved by type from the same Koin context, so its singleton is created
    // here if it was not already.
    registerPushTokens(StandAloneContext.getKoin().koinContext.get())
}
