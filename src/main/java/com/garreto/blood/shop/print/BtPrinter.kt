/*
 * Sends raw receipt bytes to a paired classic Bluetooth printer and reports whether printing can
 * go ahead. The state function combines adapter and hasPermission, and both paired and send do
 * nothing useful unless it returns READY. send resolves the device and stops discovery. It then
 * connects through connect inside a timeout scaled to the payload, writes paced chunks and closes
 * the socket in a finally block. Failures surface as IOExceptions with short message keys or as
 * timeouts, which errorText turns into English or Bengali text via tr.
 */
package com.garreto.blood.shop.print

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.garreto.blood.core.tr
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Classic bluetooth (SPP) receipt printer: byte chunks are sent over an
 * RFCOMM channel to a paired device.
 *
 * [state] and [hasPermission] report readiness; [send] connects, writes
 * with pacing and closes the socket.
 */
object BtPrinter {

    // Like runCatching, but lets coroutine cancellation through (timeouts are still caught).
    private inline fun <T> runTolerant(onError: (Throwable) -> T? = { null }, block: () -> T): T? =
        try {
            block()
        } catch (e: Throwable) {
            // Only non-timeout cancellation is rethrown, so a cancelled coroutine still stops. A
            // withTimeout expiry raised inside block goes to onError instead.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            onError(e)
        }

    fun adapter(context: Context): BluetoothAdapter? =
        runTolerant { (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter }

    /**
     * Before Android 12 (API S) there is no runtime connect permission, so the check
     * short-circuits to true.
     */
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED

    enum class State { NO_BLUETOOTH, NEED_PERMISSION, OFF, READY }

    @SuppressLint("MissingPermission")
    fun state(context: Context): State {
        // Check order decides the result: a missing adapter beats a missing permission, which
        // beats the adapter being off. A failing isEnabled read counts as off.
        val adapter = adapter(context) ?: return State.NO_BLUETOOTH
        if (!hasPermission(context)) return State.NEED_PERMISSION
        val on = runTolerant { adapter.isEnabled } ?: false
        return if (on) State.READY else State.OFF
    }

    // Major class IMAGING (0x0600) counts as a printer; otherwise the
    // lower-cased name is checked for common printer keywords.
    fun looksLikePrinter(name: String, majorClass: Int? = null): Boolean {
        // Matching is a substring test on the lowercased name, so for example "XP-58IIH" matches
        // through "xp-".
        if (majorClass != null && majorClass == BluetoothClass.Device.Major.IMAGING) return true
        val n = name.lowercase()
        return listOf(
            "print", "pos", "xp-", "xprinter", "mtp", "rpp", "pt-", "thermal",
            "receipt", "goojprt", "rongta", "zj-", "58", "80"
        ).any { n.contains(it) }
    }

    /**
     * Paired (bonded) devices only; no discovery is run. Likely printers
     * come first, then the rest by name.
     */
    @SuppressLint("MissingPermission")
    fun paired(context: Context): List<BtDevice> {
        if (state(context) != State.READY) return emptyList()
        // Errors from the adapter are treated as no paired devices.
        val self = runTolerant { adapter(context)?.bondedDevices?.toList() } ?: emptyList()
        // Sorting puts likely printers first (true before false), then orders by lowercased name.
        return self
            .map { d ->
                val name = runTolerant { d.name }?.takeIf { s -> s.isNotBlank() } ?: d.address
                val major = runTolerant { d.bluetoothClass?.majorDeviceClass }
                BtDevice(
                    address = d.address,
                    name = name,
                    likelyPrinter = looksLikePrinter(name, major)
                )
            }
            .sortedWith(compareByDescending<BtDevice> { it.likelyPrinter }.thenBy { it.name.lowercase() })
    }

    /**
     * This is the standard Serial Port Profile service UUID, used by the two service-record socket
     * factories in connect.
     */
    private val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    // Tries a secure, an insecure and a reflective channel-1 RFCOMM socket,
    // returning the first one that connects.
    @SuppressLint("MissingPermission")
    private fun connect(device: BluetoothDevice): BluetoothSocket {
        val attempts: List<() -> BluetoothSocket> = listOf(
            { device.createRfcommSocketToServiceRecord(SPP) },
            { device.createInsecureRfcommSocketToServiceRecord(SPP) },
            {
                // The hidden createRfcommSocket(int) is called by reflection to ask for RFCOMM
                // channel 1 directly instead of looking up the SPP record.
                device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                    .invoke(device, 1) as BluetoothSocket
            },
        )
        var lastErr: Throwable? = null
        for (attempt in attempts) {
            // A factory that throws records its error and moves on. A socket that fails connect is
            // closed before the next attempt, so only the returned socket stays open and the
            // caller must close it.
            val s = runTolerant(onError = { lastErr = it; null }) { attempt() } ?: continue
            try { s.connect(); return s } catch (e: Throwable) { lastErr = e; runTolerant { s.close() } }
        }
        // The last failure is carried as the cause. errorText has no branch for "connect_failed",
        // so the user sees the generic message.
        throw IOException("connect_failed", lastErr)
    }

    /**
     * Writes [parts] over SPP to the paired device at [address] in 512-byte
     * chunks paced by [slow], within a timeout that grows with the payload size.
     */
    @SuppressLint("MissingPermission")
    suspend fun send(context: Context, address: String, parts: List<ByteArray>, slow: Boolean = false) =
        withContext(Dispatchers.IO) {
            if (state(context) != State.READY) throw IOException("bluetooth_not_ready")
            val btAdapter = adapter(context) ?: throw IOException("no_bluetooth")
            val device = runTolerant { btAdapter.getRemoteDevice(address) } ?: throw IOException("bad_address")
            // Discovery is cancelled because an active scan slows or disturbs RFCOMM connects.
            runTolerant { btAdapter.cancelDiscovery() }
            val total = parts.sumOf { it.size }
            // Example: 20 000 bytes gives 30 000 + 5 000 = 35 000 ms, one extra millisecond per 4
            // bytes.
            val budget = 30_000L + total / 4L
            withTimeout(budget) {
                // runInterruptible lets the timeout interrupt the blocking connect, write and
                // sleep calls. EmptyCoroutineContext keeps the work on the IO dispatcher already
                // chosen.
                runInterruptible(context = EmptyCoroutineContext) {
                    val s = connect(device)
                    try {
                        val out = s.outputStream
                        val bps = if (slow) 8_000 else 16_000
                        for (part in parts) {
                            var off = 0
                            while (off < part.size) {
                                val n = min(512, part.size - off)
                                out.write(part, off, n)
                                out.flush()
                                off += n
                                // A full 512-byte chunk waits 512*1000/16000 = 32 ms, or 64 ms
                                // when slow. Short tails still wait at least 4 ms.
                                val ms = (n * 1000L) / bps
                                Thread.sleep(if (ms < 4) 4L else ms)
                            }
                        }
                        // Give the printer time to finish before the socket is closed.
                        Thread.sleep(700)
                    } finally {
                        // Close errors are swallowed so they cannot replace an exception thrown by
                        // the write loop.
                        runTolerant { s.close() }
                    }
                }
            }
        }

    /**
     * Branches match on exception type or on the message keys thrown in send, and the timeout case
     * is tested first.
     */
    fun errorText(e: Throwable): String = when {
        e is TimeoutCancellationException ->
            tr("The printer took too long. Turn it off and on, keep it near the phone and try again.",
               "প্রিন্টার সাড়া দিতে দেরি করছে। প্রিন্টার বন্ধ করে আবার চালু করুন, ফোনের কাছে রেখে আবার চেষ্টা করুন।")
        e is SecurityException || e.message == "bluetooth_not_ready" ->
            tr("Bluetooth is off or not allowed. Open “Printer” and follow the steps.",
               "ব্লুটুথ বন্ধ বা অনুমতি দেওয়া নেই। \"প্রিন্টার\" চেপে ধাপগুলো দেখুন।")
        e.message == "bad_address" ->
            tr("This printer is no longer paired. Choose it again in “Printer”.",
               "এই প্রিন্টার আর জোড়া লাগানো নেই। \"প্রিন্টার\" থেকে আবার বাছুন।")
        else ->
            tr("Couldn't reach the printer. Check that it is on, has paper and is near the phone — then try again.",
               "প্রিন্টারের সাথে যোগাযোগ হলো না। প্রিন্টার চালু আছে, কাগজ আছে আর ফোনের কাছে আছে কি না দেখে আবার চেষ্টা করুন।")
    }
}
