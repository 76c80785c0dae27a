/*
 * Checks TicketDataProvider against a served /tickets/validate endpoint. The add helper calls
 * addTicket and runs the looper until its callback gives (success, ticket, message); sent reads
 * the form body of the latest validate request. One test walks through storing, replacing, API
 * refusals, network failure, the validation dialog, and requestUpdate's re-fetch and removal.
 */
package com.briterio.ticketscanner

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.briterio.base.tabs.MainActivity
import com.briterio.base.model.provider.DataProviders
import com.briterio.dataconnector.ticket.Ticket
import com.briterio.dataconnector.ticket.TicketType
import com.briterio.test.AppTestCase
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.briterio.ticketscanner.view.ValidationInputDialogFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class TicketDataProviderTest : AppTestCase() {

    private val path = "/tickets/validate"
    /**
     * The provider is looked up again on each use.
     */
    private val tickets get() = DataProviders.from(app).get(TicketDataProvider::class.java)

    /**
     * Every ticket has the order id "order-1", so adding a second code replaces the first instead
     * of adding a row; should_refresh decides whether requestUpdate fetches the ticket again.
     */
    private fun ticket(code: String, refresh: Boolean = false) = """{"id": "order-1", "code": "$code", "code_type": "qr",
        "email": "a@b.c", "should_refresh": $refresh, "meta_list": [{"label": "Day", "value": "Friday"}], "meta_detail": []}"""

    /** Adds [code] and waits for the callback's (success, ticket, message). */
    private fun add(code: String, activity: FragmentActivity? = null): Triple<Boolean, Ticket?, String?> {
        var result: Triple<Boolean, Ticket?, String?>? = null
        tickets.addTicket(activity, TicketType.QR_CODE, code) { ok, ticket, message -> result = Triple(ok, ticket, message) }
        // No activity is needed for a plain add; the validation dialog below needs one.
        waitFor { result != null }
        return result!!
    }

    /**
     * clone lets the recorded body be read again; readUtf8 would otherwise empty the buffer.
     */
    private fun sent() = requests.last { it.requestUrl!!.encodedPath == path }.body.clone().readUtf8()

    @Test
    fun addsRefreshesAndKeepsTickets() {
        // A valid code is stored; the same order number replaces it.
        serve(path, ticket("AAA"))
        assertEquals(true, add("AAA").first)
        // The request is form-encoded with festival, edition, the code and the type.
        assertEquals("festival=festival&edition=festival2023&code=AAA&type=qr", sent())
        serve(path, ticket("BBB", refresh = true))
        add("BBB")
        // single holds because BBB replaced AAA under the same order id.
        val stored = tickets.getTickets().single()
        assertEquals("BBB", stored.code)
        assertEquals(TicketType.QR_CODE, stored.type)
        // The served meta_list becomes the ticket's customDataList.
        assertEquals("Friday", stored.customDataList!![0].value)

        // Refused: the API's message; unreachable: the generic one.
        serve(path, """{"error_type": "invalid", "error_message": "Unknown code"}""", 400)
        // A refusal passes the API's error_message through, with no ticket.
        assertEquals(Triple(false, null, "Unknown code"), add("CCC"))
        serve(path, "<html></html>", 502)
        // An error body that isn't JSON gives no message at all, while a broken connection (next)
        // gives the app's generic text.
        assertEquals(Triple(false, null, null), add("CCC"))
        AppTestCase.Server.routes[path] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        assertEquals(app.getString(R.string.wallet_scan_alert_error_body), add("CCC").third)

        // Validation required: the dialog's OK adds the code again with the entered values.
        serve(path, """{"error_type": "validation_required", "error_message": "Your birth date?", "input": [{"text": "Birth date"}]}""", 422)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tickets.addTicket(activity, TicketType.QR_CODE, "DDD")
        // Null until a ValidationInputDialogFragment has been added and has built its dialog.
        val shown = { activity.supportFragmentManager.fragments.filterIsInstance<ValidationInputDialogFragment>().firstOrNull()?.dialog }
        waitFor { shown()?.isShowing == true }
        val dialog = shown() as AlertDialog
        // One field is built per served input entry, with the entry's text as its hint.
        val field = dialog.findViewById<LinearLayout>(R.id.ticketscanner_validation_fields)!!.getChildAt(0) as EditText
        assertEquals("Birth date", field.hint.toString())
        field.setText("1990-01-01")
        serve(path, ticket("DDD", refresh = true))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { tickets.getTickets().singleOrNull()?.code == "DDD" }
        // The entered value goes out as validation_fields after the original parameters.
        assertEquals("festival=festival&edition=festival2023&code=DDD&type=qr&validation_fields=1990-01-01", sent())

        // A refresh re-fetches tickets marked for it (at most hourly); a 404 removes the ticket; others are kept.
        val own = Ticket().apply { code = "EEE" }
        // This ticket is stored directly without should_refresh, so requestUpdate leaves it alone.
        tickets.store(own)
        serve(path, "{}", 404)
        fun count() = requests.count { it.requestUrl!!.encodedPath == path }
        val before = count()
        tickets.requestUpdate()
        // DDD, marked for refresh, is fetched again; the 404 removes it and only EEE is left.
        waitFor { tickets.getTickets().singleOrNull()?.code == "EEE" }
        // The re-fetch repeats DDD's code together with its stored validation fields.
        assertEquals("festival=festival&edition=festival2023&code=DDD&type=qr&validation_fields=1990-01-01", sent())
        tickets.requestUpdate()
        // Leaves time for a background request to show up, so the count below would catch an
        // unwanted second re-fetch.
        Thread.sleep(200)
        // Only the first requestUpdate reached the server.
        assertEquals(before + 1, count())
        assertEquals("EEE", tickets.getTicket(own.id)!!.code)
        tickets.delete(own)
        assertNull(tickets.getTicket(own.id))
    }
}
