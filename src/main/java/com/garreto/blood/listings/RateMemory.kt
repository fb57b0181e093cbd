package com.garreto.blood.listings

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The two things a rating prompt needs to remember: that this one was already
 * asked (so it is not asked again for the same thing), and when a blood bank
 * was last called.
 *
 * Every read and write swallows its failure, except a cancellation that is not a timeout.
 */
object RateMemory {

    @Volatile
    private var app: Context? = null

    private const val FILE = "rate_prompts"
    fun init(context: Context) {
        app = context.applicationContext
    }

    private fun prefs(context: Context?): SharedPreferences? {
        // An explicit context wins over the one from init; with neither, reads give their defaults
        // and writes are dropped.
        val ctx = context ?: app ?: return null
        return try {
            ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so this lets a
            // timeout fall back like any other failure while any other cancellation still
            // propagates to the coroutine.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }

    fun askedKey(kind: String, thing: String) = "lifolo.rateAsked.$kind.$thing"

    /**
     * True the first time it is called for this one thing, and false after.
     * Records on the asking, not on the answer.
     */
    fun firstTime(context: Context?, kind: String, thing: String): Boolean {
        // Returns true even when nothing could be stored, so without storage every call counts as
        // the first.
        if (asked(context, kind, thing)) return false
        val preferences = prefs(context)
        if (preferences != null) {
            try {
                preferences.edit().putBoolean(askedKey(kind, thing), true).apply()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        return true
    }

    fun asked(context: Context?, kind: String, thing: String): Boolean {
        val preferences = prefs(context) ?: return false
        return try {
            preferences.getBoolean(askedKey(kind, thing), false)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
    }

    /** Record a call to a blood bank. */
    fun bankCalled(bankId: String, at: Long = System.currentTimeMillis(), context: Context? = null) {
        val preferences = prefs(context) ?: return
        try {
            preferences.edit().putLong("lifolo.bankCalledAt.$bankId", at).apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** When this blood bank was last called, or null when it never was. */
    fun bankCalledAt(bankId: String, context: Context? = null): Long? {
        val preferences = prefs(context) ?: return null
        val at = try {
            preferences.getLong("lifolo.bankCalledAt.$bankId", 0L)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // Zero is the missing-key default, so a stored zero or negative time also reads as never
        // called.
        return at?.takeIf { it > 0 }
    }
}
