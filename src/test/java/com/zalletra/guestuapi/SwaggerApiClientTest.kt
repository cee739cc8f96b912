/*
 * Exercises the generated Swagger client against a MockWebServer whose JSON answers are queued in
 * call order. After each call, takeRequest returns the recorded requests in the same order, to
 * check the method, path, Authorization header and body. One test registers a guest through
 * DeviceApiClient with a fixed device token. The other pages through requests and cancels one
 * through NiceRequestsApi over UserAuthenticatedApiClient, whose token comes from a
 * BehaviorSubject and so can change between calls.
 */
package com.zalletra.guestuapi

import com.google.gson.JsonParser
import io.reactivex.subjects.BehaviorSubject
import io.swagger.client.api.EndUsersApi
import io.swagger.client.model.ChatUserFullDTO
import io.swagger.client.model.ChatUserHistoryRecordDTO
import io.swagger.client.model.EntityDTO
import io.swagger.client.model.RequestDTO
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

/**
 * The generated API client as the app builds it: the device client registers the guest with the
 * device token, the user client lists and cancels requests with the user's token.
 */
class SwaggerApiClientTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server and queue.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * The JSON content type lets the client's converter parse the queued bodies.
     */
    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    @Test
    fun registersTheGuestWithTheDeviceTokenAndReadsTheRegistration() {
        server.enqueue(json("""{"id":41,"userId":7,"code":"c-1","accessToken":"user-token","name":"Ann",
            "session":{"id":99,"checkInDate":"2024-05-01T14:00:00Z","platform":"GuestUPhone"}}"""))
        val client = DeviceApiClient(server.url("/api").toString(), "device-token")
        val user = ChatUserFullDTO().code("c-1").name("Ann").session(ChatUserHistoryRecordDTO()
                .hospitalityEntityId(12L)
                .platform(ChatUserHistoryRecordDTO.PlatformEnum.GUESTUPHONE)
                .checkInDate(OffsetDateTime.of(2024, 5, 1, 15, 0, 0, 0, ZoneOffset.ofHours(1))))

        val registration = client.createService(EndUsersApi::class.java).registerEndUser(user).blockingGet()

        val request = server.takeRequest()
        assertEquals("POST /api/endusers", "${request.method} ${request.path}")
        assertEquals("Bearer device-token", request.getHeader("Authorization"))
        // The entity id set as hospitalityEntityId goes out nested as session.hospitality.id.
        val session = JsonParser.parseString(request.body.readUtf8()).asJsonObject["session"].asJsonObject
        assertEquals(12L, session["hospitality"].asJsonObject["id"].asLong)
        assertEquals("2024-05-01T15:00:00+01:00", session["checkInDate"].asString)
        assertEquals("user-token", registration.accessToken)
        assertEquals(7, registration.userId)
        assertEquals(99L, registration.session.id)
        // OffsetDateTime.equals also compares offsets, so the parsed value must keep the
        // response's Z.
        assertEquals(OffsetDateTime.parse("2024-05-01T14:00:00Z"), registration.session.checkInDate)
        assertEquals(ChatUserHistoryRecordDTO.PlatformEnum.GUESTUPHONE, registration.session.platform)
    }

    @Test
    fun listsEveryPageWithTheUserTokenAndSendsTheNextTokenOnceItChanges() {
        // Page 1 holds 2 of 3 items, so the total tells the client that one more page is needed;
        // page 2 holds the third item.
        server.enqueue(json("""[{"id":1,"state":"New","createdOn":"2024-05-01T10:00:00Z"},{"id":2,"state":"Working"}]""")
                .setHeader("X-Paging-Page", "1").setHeader("X-Paging-Size", "2").setHeader("X-Paging-Total", "3"))
        server.enqueue(json("""[{"id":3,"state":"Closed"}]""")
                .setHeader("X-Paging-Page", "2").setHeader("X-Paging-Size", "2").setHeader("X-Paging-Total", "3"))
        // The third queued answer is consumed by the cancel call.
        server.enqueue(json("""{"id":3,"state":"Cancelled"}"""))
        // The surrounding spaces are trimmed before use, since the header sent is "Bearer user-1".
        val tokens = BehaviorSubject.createDefault("  user-1 ")
        val requests = NiceRequestsApi(UserAuthenticatedApiClient(server.url("/api/").toString(), tokens, { }))

        // listAll concatenates the pages in order and stops once the total is reached, which
        // consumes the first two queued answers.
        val all = requests.listAll(entityId = 12L, userId = 7L).blockingGet()

        assertEquals(listOf(1, 2, 3), all.map { it.id })
        assertEquals(listOf(RequestDTO.StateEnum.NEW, RequestDTO.StateEnum.WORKING, RequestDTO.StateEnum.CLOSED), all.map { it.state })
        assertEquals(OffsetDateTime.parse("2024-05-01T10:00:00Z"), all[0].createdOn)
        val page1 = server.takeRequest()
        assertEquals("/api/requests?entityId=12&chatUserId=7&page=1&includeMetadata=true", page1.path)
        assertEquals("Bearer user-1", page1.getHeader("Authorization"))
        assertEquals("/api/requests?entityId=12&chatUserId=7&page=2&includeMetadata=true", server.takeRequest().path)

        // The next call reads the subject's latest value, so the cancel must carry user-2.
        tokens.onNext("user-2")
        requests.cancel(3).blockingGet()

        val cancel = server.takeRequest()
        assertEquals("PATCH /api/requests/3/state", "${cancel.method} ${cancel.path}")
        assertEquals("Bearer user-2", cancel.getHeader("Authorization"))
        // The cancel sends only the new state as its body.
        assertEquals("""{"state":"Cancelled"}""", cancel.body.readUtf8())
    }
}
