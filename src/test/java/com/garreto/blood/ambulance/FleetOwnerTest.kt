package com.garreto.blood.ambulance

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.TitleCase
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.work.report.AmbReport
import com.garreto.blood.work.report.ReportViews
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Fleet owner: edit a car, see it on the fleet map, note expenses and paper dates, read ratings and history. */
@RunWith(AndroidJUnit4::class)
class FleetOwnerTest {
    @get:Rule val amb = AmbServer()

    private val day = 86_400_000L

    @Test
    fun fleetOwner() = runBlocking {
        amb.signIn("owner@example.com")
        assertTrue(Ambulances.save(null, "Car One", "01711000001", "DHA-1", listOf("ac"), "ঢাকা", 5, "Savar", "").pending)
        amb.approveAll()
        val car = Ambulances.mine().single()
        val chart = ChartDraft("900", listOf(RowDraft(Dest("district", district = "ঢাকা"), "2,000")), "", "500", "").build()
        assertNull(chart.second)
        Ambulances.save(car.id, "Car One ICU", car.phone, car.vehicleNo, listOf("ac", "icu"), car.district, car.upazilaId,
            car.area, car.fare, chart = chart.first)
        val edited = Ambulances.mine().single()
        assertEquals("Car One ICU", edited.name)
        assertEquals(listOf("ac", "icu"), edited.types)
        assertEquals(2000, edited.fareChart!!.rows.single().amount)
        assertEquals(500, edited.fareChart!!.icu)

        // A driver shares the car's place; the owner's map shows it.
        val driverUid = amb.signIn("driver@example.com", "Karim")
        amb.addDriver(car.id, driverUid)
        assertEquals("driver", AmbLocationApi.set(true).role)
        AmbLocationApi.ping(car.id, 23.86, 90.27, 12f)
        amb.signIn("owner@example.com")
        val onMap = FleetApi.load().single()
        assertTrue(onMap.placed)
        assertEquals("free", onMap.state)
        assertEquals("Karim", onMap.byName)
        assertEquals("Car One ICU · DHA-1", onMap.label)

        // Expenses within the month, totals by kind and by car.
        val today = AmbExpenseApi.dhakaDay()
        AmbExpenseApi.add(car.id, "fuel", AmbExpenseApi.amountOf("১,২০০")!!, today, "diesel", "op-1")
        AmbExpenseApi.add(car.id, "fuel", 1200.0, today, "diesel", "op-1")
        AmbExpenseApi.add(car.id, "repair", 300.0, null, "", "op-2")
        val (from, to) = AmbExpenseApi.range("month", null, null)
        val page = AmbExpenseApi.list(null, from, to)
        assertEquals(1500.0, page.total, 0.0)
        assertEquals(mapOf("fuel" to 1200.0, "repair" to 300.0, "driver" to 0.0, "other" to 0.0), page.byKind)
        assertEquals(1500.0, page.byCar.single().total, 0.0)
        AmbExpenseApi.delete(page.items.first { it.kind == "repair" }.id)
        assertEquals(1200.0, AmbExpenseApi.list(car.id, from, to).total, 0.0)

        // Paper end dates: the one ending within 30 days reminds.
        val now = System.currentTimeMillis()
        AmbPapers.set(car.id, mapOf("reg" to now + 400 * day, "fitness" to now + 7 * day + day / 2))
        val papers = AmbPapers.list(car.id).single()
        assertEquals(setOf("reg", "fitness"), papers.dates.keys)
        assertEquals(setOf("fitness"), papers.due)

        // A finished trip shows in the history, and its rating under the driver's name.
        amb.signIn("patient@example.com")
        val id = AmbRequests.create("ঢাকা", 5, null, null, null, null, "Bus stand", "", "01811000000", null).id
        amb.signIn("driver@example.com")
        assertTrue(AmbRequests.accept(id, car.id))
        InvoiceApi.ambFinish(id, 1500.0, emptyList(), "cash")
        amb.signIn("patient@example.com")
        Ambulances.rate(car.id, 4, null)
        amb.signIn("owner@example.com")
        val history = AmbHistoryApi.page()
        assertEquals("owner", history.role)
        assertEquals(listOf(id), history.items.map { it.id })
        assertEquals(1, history.thisMonth)
        assertEquals(1500.0, history.items.single().receiptTotal!!, 0.0)
        assertEquals(listOf(DriverAvg("Karim", false, 4.0, 1)), DriverRatingsApi.forOwner())
        // The reports' rating tile reads the owner's cars from ambulance_stats.
        assertTrue(AmbReport.ratingTile(ReportViews.objs((Ambulances.stats() as JSONObject).optJSONArray("items"))).value != "—")
        amb.signIn("driver@example.com")
        val mine = DriverRatingsApi.mine()!!
        assertEquals(1, mine.stars[4])
        assertEquals(4.0, mine.rating!!, 0.0)
    }

    @Test
    fun fareSheetRules() {
        fun reason(d: ChartDraft) = d.build().second
        assertEquals(TitleCase.ui("Fares must be between \u09f3100 and \u09f31,00,000"), reason(ChartDraft("99", emptyList(), "", "", "")))
        assertEquals(TitleCase.ui("Write fares in whole taka"), reason(ChartDraft("150.5", emptyList(), "", "", "")))
        assertEquals(TitleCase.ui("Choose each destination"), reason(ChartDraft("", listOf(RowDraft(null, "500")), "", "", "")))
        assertEquals(TitleCase.ui("Write at least one fare (local or a destination)"), reason(ChartDraft("", emptyList(), "100", "", "")))
        assertEquals(null to null, ChartDraft("", listOf(RowDraft(null, "")), "", "", "").build())
    }
}
