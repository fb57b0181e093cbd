/*
 * Checks receipt printing against Robolectric's Bluetooth shadows and a PrinterSocket shadow that
 * records each job's bytes. The first test pairs two devices, walks Settings to a test print, and
 * checks the start and end of the single recorded job. The second builds legacy strip output
 * straight from EscPos, with no Bluetooth involved. The third shows that sending with the adapter
 * disabled fails with a message the user can read.
 */
package com.garreto.blood.shop.print

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.PrinterSocket
import com.garreto.blood.StubServerRule
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Thermal printing over Bluetooth, set up in Settings; Robolectric's Bluetooth shadows stand for the printer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrinterSocket::class], qualifiers = "w411dp-h891dp")
class ThermalPrintingTest {
    /**
     * Order 0 starts the stub server before the compose rule launches the app against it.
     */
    @get:Rule(order = 0) val srv = StubServerRule()
    @get:Rule(order = 1) val compose = PhoneComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun receiptPrintsOnThePairedPrinter() {
        // BLUETOOTH_CONNECT is granted first so that the adapter and bonded-device reads below are
        // allowed.
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setState(android.bluetooth.BluetoothAdapter.STATE_ON)
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("XP-58 Printer")
        val phone = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(phone).setName("Anika's phone")
        // The set is given phone first, so the printer-first order asserted next comes from
        // BtPrinter.paired and not from this call.
        shadowOf(adapter).setBondedDevices(setOf(phone, printer))
        // The printer is listed first.
        assertEquals(listOf("XP-58 Printer", "Anika's phone"), BtPrinter.paired(context).map { it.name })

        // Settings > Receipt printer > Set up: the paired printer is picked and prints its test page.
        PrinterSocket.jobs.clear()
        compose.startSignedIn(srv, "shop@example.com").use {
            compose.tap("Settings and Profile")
            compose.tap("Settings")
            // The notification choices load late and push the rows under them down: the page settles first, as a user sees it.
            compose.waitFor("Night pause")
            compose.tap("Set up")
            compose.tap("XP-58 Printer")
            compose.tap("Test print")
            compose.waitFor("If the Bangla letters and the QR look right")
        }
        // single() fails if the test print wrote no job or more than one.
        val bytes = PrinterSocket.jobs.single().bytes.toByteArray()
        assertArrayEquals(byteArrayOf(0x1B, 0x40), bytes.copyOfRange(0, 2))
        // The first raster band: GS v 0, 48 bytes (384 dots) wide.
        assertArrayEquals(byteArrayOf(0x1D, 0x76, 0x30, 0x00, 48, 0), bytes.copyOfRange(2, 8))
        // The last six bytes feed four lines and then cut; the legacy test, built with cut =
        // false, ends on the feed alone.
        assertArrayEquals(byteArrayOf(0x1B, 0x64, 4, 0x1D, 0x56, 0x01), bytes.copyOfRange(bytes.size - 6, bytes.size))
    }

    @Test
    fun legacyModePrintsColumnStrips() {
        // All 30 rows have every byte set: 24 rows fill one strip and the remaining 6 need a
        // second, which gives two strips.
        val m = Mono(8, 30, ByteArray(30) { 0xFF.toByte() })
        val out = EscPos.bytes(m, EscPos.Options(legacy = true, cut = false))
        // Line spacing set to the 24-dot strip, two strips (30 rows), then spacing back to default.
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x1B, 0x33, 24, 0x1B, 0x2A, 0x21, 8, 0), out.copyOfRange(0, 10))
        // Counting ESC * pairs works here because every image byte is 0xFF, so no data byte can
        // pass for the 0x1B that opens a strip.
        val strips = (0 until out.size - 2).count { out[it] == 0x1B.toByte() && out[it + 1] == 0x2A.toByte() }
        assertEquals(2, strips)
        // ESC 2 puts line spacing back to the default, then the four-line feed closes the job;
        // with cut = false no cut bytes follow.
        assertArrayEquals(byteArrayOf(0x1B, 0x32, 0x1B, 0x64, 4), out.copyOfRange(out.size - 5, out.size))
    }

    @Test
    fun sendWithBluetoothOffFails() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Only the enabled flag is cleared, and that alone makes state() report OFF.
        shadowOf(adapter).setEnabled(false)
        assertEquals(BtPrinter.State.OFF, BtPrinter.state(context))
        // runCatching holds the thrown error; the !! turns a send that did not throw into a test
        // failure.
        val e = runCatching { runBlocking { BtPrinter.send(context, "00:11:22:33:44:55", listOf(byteArrayOf(1))) } }.exceptionOrNull()!!
        // The message is a fixed key, and errorText turns it into user-facing words that name
        // Bluetooth.
        assertEquals("bluetooth_not_ready", e.message)
        assertTrue(BtPrinter.errorText(e).contains("Bluetooth"))
    }
}
