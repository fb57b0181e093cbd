/*
 * Keeps the printer settings in a private SharedPreferences file and mirrors them in Compose
 * state, and keeps a logo image as a PNG in the app's files directory. get loads stored values
 * once and save updates both copies, so the state is the live copy after the first call. Every
 * storage call goes through runCatchingCancellable, so failures become defaults or false while
 * coroutine cancellation still propagates. autoPrinted is a synchronized set shared across threads
 * that nothing here writes.
 */
package com.garreto.blood.shop.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.runtime.mutableStateOf

import java.io.File
import java.util.Collections
import java.util.concurrent.CancellationException

import kotlin.math.min

import kotlinx.coroutines.TimeoutCancellationException

object PrinterPrefs {
    private const val FILE = "printer"
    private const val LOGO_FILE = "print-logo.png"
    /**
     * Observable copy of the settings; read it through get so the stored values are loaded first.
     */
    val choice = mutableStateOf(PrinterChoice())
    val autoPrinted: MutableSet<String> =
        Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * Set before reading, so a failed load is not retried and the defaults stay.
     */
    private var loaded = false

    // Like runCatching, but lets cancellation through; a timeout counts as an ordinary failure.
    private inline fun <T> runCatchingCancellable(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: Throwable) {
            // TimeoutCancellationException extends CancellationException, so without this
            // exclusion a withTimeout expiry would cancel the caller instead of failing.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }

    fun asked(context: Context): Boolean =
        runCatchingCancellable { context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("asked", false) }.getOrDefault(false)

    fun markAsked(context: Context) {
        runCatchingCancellable { context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("asked", true).apply() }
    }

    fun get(context: Context): PrinterChoice {
        if (!loaded) {
            loaded = true
            choice.value = runCatchingCancellable {
                val p = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                PrinterChoice(
                    p.getString("address", "") ?: "",
                    p.getString("name", "") ?: "",
                    if (p.getString("paper", "58") == "80") "80" else "58",
                    p.getBoolean("auto", false),
                    p.getBoolean("legacy", false),
                    p.getBoolean("logo", false)
                )
            }.getOrDefault(PrinterChoice())
        }
        return choice.value
    }

    fun save(context: Context, c: PrinterChoice) {
        choice.value = c
        // Prevents a later first get from replacing the just-saved choice with the stored values.
        loaded = true
        runCatchingCancellable {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString("address", c.address).putString("name", c.name)
                .putString("paper", c.paper).putBoolean("auto", c.autoPrint)
                .putBoolean("legacy", c.legacy).putBoolean("logo", c.logo).apply()
        }
    }

    fun logoFile(context: Context): File = File(context.filesDir, LOGO_FILE)

    fun loadLogo(context: Context): Bitmap? {
        val file = logoFile(context)
        if (!file.exists()) return null
        return runCatchingCancellable { BitmapFactory.decodeFile(file.path) }.getOrNull()
    }

    fun saveLogo(context: Context, uri: Uri): Boolean {
        return runCatchingCancellable {
            val bmp = context.contentResolver.openInputStream(uri).use { s ->
                if (s == null) return false
                BitmapFactory.decodeStream(s) ?: return false
            }
            // Shrink (never enlarge) the logo to fit within 576x280 pixels
            val scale = min(1f, min(576f / bmp.width, 280f / bmp.height))
            val scaled = if (scale < 1f) {
                // Keeps very thin images valid: 2000x1 scales by 0.288, which truncates 1 to 0.
                val w = (bmp.width * scale).toInt().coerceAtLeast(1)
                val h = (bmp.height * scale).toInt().coerceAtLeast(1)
                Bitmap.createScaledBitmap(bmp, w, h, true)
            } else bmp
            // PNG is lossless, so the quality value of 100 has no effect.
            logoFile(context).outputStream().use { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
            true
        }.getOrDefault(false)
    }

    fun removeLogo(context: Context) {
        // A false result from delete, such as when no logo exists, is ignored.
        runCatchingCancellable { logoFile(context).delete() }
    }
}
