package com.garreto.blood.shop.print

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.io.PipedOutputStream
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadow.api.Shadow

/** The printer's end of the RFCOMM socket: it keeps what the app writes. */
@Implements(BluetoothDevice::class)
class PrinterSocket : ShadowBluetoothDevice() {
    companion object { val sent = ByteArrayOutputStream() }

    @Implementation
    override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
        Shadow.newInstanceOf(BluetoothSocket::class.java).also {
            shadowOf(it).setOutputStream(object : PipedOutputStream() {
                override fun write(b: ByteArray, off: Int, len: Int) = sent.write(b, off, len)
            })
        }
}

/** Thermal receipt printing over Bluetooth; Robolectric's Bluetooth shadows stand for the printer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrinterSocket::class])
class ThermalPrintingTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun receipt() = ThermalReceipt(
        bizName = "Shapla Pharmacy", bizAddress = "Mirpur 10", bizPhone = "Phone: 01711000000",
        title = "RECEIPT", meta = listOf(TRow("Receipt no.", "P-000123")), notes = emptyList(),
        lines = listOf(TLine("Napa 500 mg", "2 × 12.5", "25")),
        totals = listOf(TRow("Total", "25", true)), payments = listOf(TRow("Paid", "25")),
        void = false, voidText = "", voidLabel = "VOID", demo = false, demoLabel = "DEMO",
        qrText = "https://tallybook.example/v/ABC123", verifyText = "tallybook.example/v/ABC123",
        thanks = "Thank you", footer = "",
    )

    @Test
    fun receiptPrintsOnThePairedPrinter() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setState(android.bluetooth.BluetoothAdapter.STATE_ON)
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("XP-58 Printer")
        val phone = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(phone).setName("Anika's phone")
        shadowOf(adapter).setBondedDevices(setOf(phone, printer))

        assertEquals(BtPrinter.State.READY, BtPrinter.state(context))
        // The printer is listed first.
        assertEquals(listOf("XP-58 Printer", "Anika's phone"), BtPrinter.paired(context).map { it.name })

        val parts = ThermalPrint.job(context, receipt(), PrinterChoice(printer.address, "XP-58", "58"))
        runBlocking { BtPrinter.send(context, printer.address, parts) }

        val bytes = PrinterSocket.sent.toByteArray()
        assertArrayEquals(byteArrayOf(0x1B, 0x40), bytes.copyOfRange(0, 2))
        // The first raster band: GS v 0, 48 bytes (384 dots) wide.
        assertArrayEquals(byteArrayOf(0x1D, 0x76, 0x30, 0x00, 48, 0), bytes.copyOfRange(2, 8))
        assertArrayEquals(byteArrayOf(0x1B, 0x64, 4, 0x1D, 0x56, 0x01), bytes.copyOfRange(bytes.size - 6, bytes.size))
        assertEquals(parts.sumOf { it.size }, bytes.size)
    }

    @Test
    fun legacyModePrintsColumnStrips() {
        val m = Mono(8, 30, ByteArray(30) { 0xFF.toByte() })
        val out = EscPos.bytes(m, EscPos.Options(legacy = true, cut = false))
        // Line spacing set to the 24-dot strip, two strips (30 rows), then spacing back to default.
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x1B, 0x33, 24, 0x1B, 0x2A, 0x21, 8, 0), out.copyOfRange(0, 10))
        val strips = (0 until out.size - 2).count { out[it] == 0x1B.toByte() && out[it + 1] == 0x2A.toByte() }
        assertEquals(2, strips)
        assertArrayEquals(byteArrayOf(0x1B, 0x32, 0x1B, 0x64, 4), out.copyOfRange(out.size - 5, out.size))
    }

    @Test
    fun sendWithBluetoothOffFails() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(false)
        assertEquals(BtPrinter.State.OFF, BtPrinter.state(context))
        val e = runCatching { runBlocking { BtPrinter.send(context, "00:11:22:33:44:55", listOf(byteArrayOf(1))) } }.exceptionOrNull()!!
        assertEquals("bluetooth_not_ready", e.message)
        assertTrue(BtPrinter.errorText(e).contains("Bluetooth"))
    }
}
