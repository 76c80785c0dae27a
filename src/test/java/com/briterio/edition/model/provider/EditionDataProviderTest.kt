/*
 * Tests how the edition provider picks a child edition of the synced parent festival. It picks the
 * only running child or the default child, and asks again when the stored choice is over. It keeps
 * a choice made by hand, sorts dates by time, and keeps the stored edition when a sync fails. The
 * `sync` helper serves a parent with the given children, starts a sync and waits until the
 * `broadcasts` counter rises. That counter only moves once the test's receiver is registered, so
 * the receiver must be registered before the first `sync` call, or `waitFor` never succeeds.
 */
package com.briterio.edition.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.briterio.base.model.provider.DataProviders
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EditionDataProviderTest : AppTestCase() {
    /**
     * A getter, so every use looks the provider up again through `DataProviders`.
     */
    private val editions get() = DataProviders.from(app).get(EditionDataProvider::class.java)
    private var broadcasts = 0

    /** Parent dates in text order, which is not their time order (23:00Z before 23:30Z). */
    private fun sync(vararg children: String, code: Int = 200) {
        serve("/api/festival/festival2023", """{"route_identifier":"festival2023",
            "dates":[{"start":"2099-06-02T23:30:00Z"},{"start":"2099-06-03T01:00:00+02:00"}],
            "children":[${children.joinToString()}]}""", code)
        // The count is read before the sync starts, so the wait ends on this sync's broadcast and
        // not on one from an earlier step.
        val before = broadcasts
        editions.sync()
        waitFor { broadcasts > before }
    }

    /**
     * The dates are listed later-first in text, so the assertion further down proves they get
     * sorted. A year of 2001 builds a child that is over, and 2099 builds one that is still to
     * come.
     */
    private fun child(id: String, year: Int, default: Boolean = false) = """{"route_identifier":"$id","is_default_child":$default,
        "dates":[{"start":"$year-06-02T10:00:00Z","end":"$year-06-02T23:00:00Z"},{"start":"$year-06-01T10:00:00Z"}]}"""

    @Test
    fun selectsTheOnlyOrDefaultChildElseAsks() {
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts++ }
        }, IntentFilter(EditionDataProvider.ACTION))

        // Two running children, and a default child that is over, leave no selection.
        sync(child("w1", 2099), child("w2", 2099), child("w0", 2001, default = true))
        assertFalse(editions.hasSelectedEdition())

        // Both children are running and w2 is the default, so w2 is picked without asking.
        sync(child("w1", 2099), child("w2", 2099, default = true))
        assertTrue(editions.hasSelectedEdition())
        assertEquals("w2", editions.edition?.route_identifier)

        // The chosen w2 is over: ask again; a choice ends the question.
        sync(child("w1", 2099), child("w2", 2001), child("w3", 2099))
        assertFalse(editions.hasSelectedEdition())
        editions.selectEdition(editions.parentEdition!!.children!!.first { it.route_identifier == "w3" })
        assertTrue(editions.hasSelectedEdition())
        assertEquals("w3", editions.edition?.route_identifier)

        // w3 is no longer served and w1 is over, so w4 is the only running child and gets picked.
        sync(child("w1", 2001), child("w4", 2099))
        assertTrue(editions.hasSelectedEdition())
        assertEquals("w4", editions.edition?.route_identifier)
        // 01:00+02:00 is 23:00Z on June 2, which is half an hour before 23:30Z, so time order
        // reverses the text order.
        assertEquals(listOf("2099-06-03T01:00:00+02:00", "2099-06-02T23:30:00Z"), editions.parentEdition!!.dates!!.map { it.start })
        // The child's June 1 date comes before its June 2 date, although it was served second.
        assertEquals(listOf("2099-06-01T10:00:00Z", "2099-06-02T10:00:00Z"), editions.edition!!.dates!!.map { it.start })

        // A failed sync still broadcasts and keeps the stored edition.
        sync(code = 500)
        // The `sync` helper returns here only because a broadcast still arrives after the 500
        // response.
        assertEquals("w4", editions.edition?.route_identifier)
    }
}
