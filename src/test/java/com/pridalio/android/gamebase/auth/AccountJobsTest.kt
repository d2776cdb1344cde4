/*
 * Runs the account jobs against the server stub over one socket, with user u1 holding token t1:
 * logout, withdraw, temporary withdrawal and its cancel, and short-term tickets. Callback-style
 * jobs are wrapped by await in a CompletableFuture, while ticket calls are suspend functions run
 * under runBlocking. The tests cover success, stub error codes carried as the exception's cause,
 * responses missing their data, and a dropped connection.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.logout.AuthLogout
import com.pridalio.android.gamebase.auth.request.LogoutRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.ticket.requestTicketWithInfo
import com.pridalio.android.gamebase.auth.ticket.requestTicketWithRequest
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw
import com.pridalio.android.gamebase.auth.withdrawal.CancelWithdrawalCallback
import com.pridalio.android.gamebase.auth.withdrawal.RequestWithdrawalCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.result.Outcome
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.stubs.server.GamebaseServerStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val server = GamebaseServerStub().start().apply { addUser("u1", "t1") }
    private val webSocket = GamebaseWebSocket(server.url)
    private val logout = AuthLogout(webSocket, "1.0", "app")
    private val withdraw = AuthWithdraw(webSocket, "1.0", "app")
    private val ticketInfo = ShortTermsTicketRequestInfo("u1", "t1", "openContact", 600, "1.0", "app")

    @After
    fun tearDown() {
        webSocket.disconnect()
        server.shutdown()
    }

    /**
     * Hands the future to start and blocks on it; if nothing completes it within ten seconds, get
     * throws and the test fails.
     */
    private fun <T> await(start: (CompletableFuture<T>) -> Unit): T =
        CompletableFuture<T>().also(start).get(10, TimeUnit.SECONDS)

    private fun logout(token: String) = await<GamebaseException?> { f -> gbLogout(logout, "u1", token) { f.complete(it) } }

    private fun withdraw() = await<GamebaseException?> { f -> gbWithdraw(withdraw, "u1", "t1") { f.complete(it) } }

    private fun cancel() = await<GamebaseException?> { f -> gbCancelTemporaryWithdrawal(withdraw, "u1", "t1") { f.complete(it) } }

    @Test
    fun logout() {
        assertNull(logout("t1"))
        assertFalse(server.users.containsKey("u1"))
    }

    @Test
    fun withdrawAndAlreadyWithdrawnCountsAsDone() {
        assertNull(withdraw())
        assertNull(withdraw()) // the server answers -4100401
        // Both calls reached the stub, yet the second one's refusal is still reported as success.
        assertEquals(2, server.received.size)
    }

    @Test
    fun temporaryWithdrawalAndCancel() {
        val info = await<TemporaryWithdrawalInfo?> { f -> gbRequestTemporaryWithdrawal(withdraw, "u1", "t1") { data, _ -> f.complete(data) } }
        // The grace period date must lie ahead of the current time.
        assertTrue(info!!.gracePeriodDate > System.currentTimeMillis())
        assertNull(cancel())
        assertEquals(-4100402, (cancel()!!.cause as GamebaseException).code) // nothing left to cancel
    }

    @Test
    fun ticketByEachRequest() = runBlocking {
        val (issued, error) = requestTicketWithRequest(webSocket, ticketInfo)
        assertNull(error)
        assertEquals(issued, requestTicketWithInfo(webSocket, ticketInfo).first) // still valid for the purpose
        // A fresh request issues a new ticket, unlike the info-based call above.
        assertNotEquals(issued, requestTicketWithRequest(webSocket, ticketInfo).first)
    }

    @Test
    fun failureResults() = runBlocking {
        assertEquals(-4010002, (logout("wrong")!!.cause as GamebaseException).code)
        server.on("issueShortTermTicket") { JSONObject() }
        // An empty object as the response makes the ticket call fail with SERVER_UNKNOWN_ERROR.
        assertEquals(GamebaseError.SERVER_UNKNOWN_ERROR, requestTicketWithRequest(webSocket, ticketInfo).second!!.code)
        server.on("requestTemporaryWithdrawal") { JSONObject() }
        val e = await<GamebaseException?> { f -> gbRequestTemporaryWithdrawal(withdraw, "u1", "t1") { _, e -> f.complete(e) } }
        assertEquals(3999, e!!.code) // success without the withdrawal info
    }

    @Test
    fun missingResponse() = runBlocking {
        val requestInfo = RequestInfo(LogoutRequest("u1", "t1", "1.0", "app"), "1")
        // Calling the callbacks directly with neither a response nor an error must resume the
        // coroutine with code 3999.
        val outcome = suspendCoroutine<Outcome<out GamebaseException?, out TemporaryWithdrawalInfo?>> { RequestWithdrawalCallback(it).onResponse(requestInfo, null, null) }
        assertEquals(3999, (outcome as Outcome.Failure).error!!.code)
        assertEquals(3999, suspendCoroutine<GamebaseException?> { CancelWithdrawalCallback(it).onResponse(requestInfo, null, null) }!!.code)
    }

    @Test
    fun closedConnectionFailsTheWaitingRequest() {
        // The handler drops every connection while the logout is waiting, so the logout fails with
        // SOCKET_ERROR instead of getting a result.
        server.on("logout") { server.dropConnections(); JSONObject() }
        assertEquals(GamebaseError.SOCKET_ERROR, logout("t1")!!.code)
        assertNull(withdraw()) // the next request connects again
    }
}
