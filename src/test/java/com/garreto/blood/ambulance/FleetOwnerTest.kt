package com.garreto.blood.ambulance

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.Gps
import com.garreto.blood.gps
import com.garreto.blood.back
import com.garreto.blood.net
import com.garreto.blood.runServices
import com.garreto.blood.core.TitleCase
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.work.report.AmbReport
import com.garreto.blood.work.report.ReportViews
import com.garreto.blood.tap
import com.garreto.blood.tapBusinessSettings
import com.garreto.blood.type
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Fleet owner: edit a car, see it on the fleet map, note expenses and paper dates, read ratings and history. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [Gps::class])
class FleetOwnerTest {
    @get:Rule(order = 0) val amb = AmbServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    private val day = 86_400_000L

    /** From My Work, the owner turns on sharing where the cars are; the driver (who names himself Driver) turns his own
     *  on from the car's page and his phone sends the car's place on each GPS fix; the owner sees the car where the last
     *  fix put it and notes a repair (after the empty amount's message); the car's edit, paper dates, trip history and
     *  ratings follow through the same calls. */
    @Test
    fun fleetOwner() {
        amb.signIn("owner@example.com")
        assertTrue(runBlocking { Ambulances.save(null, "Car One", "01711000001", "DHA-1", listOf("ac"), "ঢাকা", 5, "Savar", "") }.pending)
        amb.approveAll()
        val carId = amb.server.state.table("ambulances").keys.single()
        amb.addDriver(carId, amb.signIn("driver@example.com"))
        compose.startSignedIn(amb, "owner@example.com").use {
            compose.tap("My Work")
            compose.tap("Car One")
            compose.tapBusinessSettings()
            compose.tap("Sharing location")
            compose.tap(LocText.ownerOff())
            compose.waitFor(LocText.ownerOn())
        }
        // The driver's phone, which has a GPS fix: his switch starts the car's location service, which sends the fix it has
        // and each later one (at most one each 3 min).
        val place = { amb.server.state.table("amblocs")[carId]?.let { it.getDouble("lat") to it.getDouble("lng") } }
        compose.startSignedIn(amb, "driver@example.com").use {
            compose.tap("My Work")
            compose.tap("Car One")
            gps(23.86, 90.27)
            compose.tap(LocText.driverOff())
            compose.waitFor(LocText.driverOn())
            compose.waitUntil(20_000) { runServices(); place() == 23.86 to 90.27 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
            gps(23.73, 90.40)
            compose.waitUntil(20_000) { runServices(); place() == 23.73 to 90.40 }
        }
        compose.startSignedIn(amb, "owner@example.com").use { app ->
            compose.tap("My Work")
            compose.tap("Car One")
            compose.tap("Where the cars are")
            compose.waitFor("Driver: Driver")
            var marker: GeoPoint? = null
            app.onActivity { a -> marker = maps(a.window.decorView).single().overlays.filterIsInstance<Marker>().single().position }
            assertEquals(23.73 to 90.40, marker!!.latitude to marker!!.longitude)
            compose.tap("Expenses")
            compose.tap("Add an expense")
            compose.tap("Save")
            compose.waitFor("Write the amount")
            compose.type("Amount", "১,২০০")
            compose.tap("Repairs")
            compose.tap("Save")
            compose.waitFor("Total spent ৳1,200")
            // The drivers reload when the car's drivers page closes; a reload that fails says so over the list kept.
            compose.tapBusinessSettings()
            compose.tap("Drivers")
            compose.tap("Car One · DHA-1")
            net(false)
            compose.back()
            compose.waitFor("Couldn't reach the server")
            net(true)
        }
        val spent = amb.server.state.table("ambexpenses").values.single()
        assertEquals("repair" to 1200.0, spent.getString("kind") to spent.getDouble("amount"))
        fleetByCalls(carId)
    }

    private fun maps(v: View): List<MapView> = if (v is MapView) listOf(v) else (v as? ViewGroup)?.children?.flatMap { maps(it) }?.toList().orEmpty()

    private fun fleetByCalls(carId: String) = runBlocking {
        amb.signIn("owner@example.com")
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

        // Paper end dates: the one ending within 30 days reminds.
        val now = System.currentTimeMillis()
        AmbPapers.set(carId, mapOf("reg" to now + 400 * day, "fitness" to now + 7 * day + day / 2))
        val papers = AmbPapers.list(carId).single()
        assertEquals(setOf("reg", "fitness"), papers.dates.keys)
        assertEquals(setOf("fitness"), papers.due)

        // A finished trip shows in the history, and its rating under the driver's name.
        amb.signIn("patient@example.com")
        val id = AmbRequests.create("ঢাকা", 5, null, null, null, null, "Bus stand", "", "01811000000", null).id
        amb.signIn("driver@example.com")
        assertTrue(AmbRequests.accept(id, carId))
        InvoiceApi.ambFinish(id, 1500.0, emptyList(), "cash")
        amb.signIn("patient@example.com")
        Ambulances.rate(carId, 4, null)
        amb.signIn("owner@example.com")
        val history = AmbHistoryApi.page()
        assertEquals("owner", history.role)
        assertEquals(listOf(id), history.items.map { it.id })
        assertEquals(1, history.thisMonth)
        assertEquals(1500.0, history.items.single().receiptTotal!!, 0.0)
        assertEquals(listOf(DriverAvg("Driver", false, 4.0, 1)), DriverRatingsApi.forOwner())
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
