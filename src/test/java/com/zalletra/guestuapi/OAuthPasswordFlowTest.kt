/*
 * A single MockWebServer plays both the identity server and the API. Its dispatcher records each
 * token request and hands out numbered tokens, while the chat-state endpoint accepts only the
 * second token. One API call is made, and the test checks that it succeeded after exactly one
 * renewal. It also checks that the first token request carried the token client's basic
 * credentials and the password-grant form fields.
 */
package com.zalletra.guestuapi

import io.swagger.client.api.EntitiesApi
import io.swagger.client.model.ChatServiceStateDTO
import okhttp3.Credentials
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device client on the OAuth password flow: it fetches a token from the identity server with
 * the token client's basic credentials, and fetches a new one when the API refuses the old one.
 */
@RunWith(RobolectricTestRunner::class)
class OAuthPasswordFlowTest {

    private val server = MockWebServer()
    /**
     * The dispatcher runs on the server's threads while the test reads the list, so the list is a
     * thread-safe copy-on-write one.
     */
    private val tokenRequests = CopyOnWriteArrayList<RecordedRequest>()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun fetchesATokenAndRenewsItWhenTheApiRefusesIt() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/idserver/connect/token" -> {
                    tokenRequests += request
                    // The number comes from the list size after adding: the first request gets
                    // "token-1", the second "token-2".
                    MockResponse().setHeader("Content-Type", "application/json")
                            .setBody("""{"access_token":"token-${tokenRequests.size}","token_type":"Bearer","expires_in":3600}""")
                }
                // The first token has expired on the API's side.
                "/api/entities/12/config/chat/state" -> if (request.getHeader("Authorization") != "Bearer token-2") MockResponse().setResponseCode(401)
                        else MockResponse().setHeader("Content-Type", "application/json").setBody("""{"id":1,"state":"Online","allowSendMessages":false}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The API base keeps its "/api" path, while the identity base is the bare server root
        // without a trailing slash, so requests reach the dispatcher's "/idserver/connect/token"
        // path.
        val client = OAuthDeviceApiClient(server.url("/api").toString(), server.url("/").toString().trimEnd('/'),
                "guest", "guest-pass", "app", "app-secret")

        // blockingFirst waits for the first value, so the refusal, the renewal and the retry all
        // happen inside this call.
        val state = client.createService(EntitiesApi::class.java).entitiesGetChatServiceState(12L).blockingFirst()

        assertEquals(ChatServiceStateDTO.StateEnum.ONLINE, state.state)
        assertEquals(2, tokenRequests.size)
        val tokenRequest = tokenRequests[0]
        assertEquals(Credentials.basic("app", "app-secret"), tokenRequest.getHeader("Authorization"))
        // Reading the recorded body consumes it, so the form is read once and kept.
        val form = tokenRequest.body.readUtf8()
        assertTrue(form, form.contains("grant_type=password") && form.contains("username=guest") && form.contains("password=guest-pass"))
    }
}
