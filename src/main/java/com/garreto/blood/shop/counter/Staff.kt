package com.garreto.blood.shop.counter

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/**
 * 员工 — the staff-screen substrate: the staff lock, the settings-page state and the
 * data-wipe hooks.
 */
object Staff {
    @Volatile
    var booted = false

    /** 员工页 is open. [neverEqualPolicy] so every write notifies readers, even one that
     *  repeats the current value. */
    val settingsOpen = mutableStateOf(false, neverEqualPolicy())

    @Volatile
    var lock: StaffLock? = null

    /** Reports user activity to the staff lock and to the desk session. */
    fun activity() {
        // Before init, lock is null and only the desk session hears the activity.
        lock?.activity()
        Desk.session.activity()
    }

    /**
     * The first read of lock is unsynchronised. Once lock is set, init keeps returning it and
     * never builds a second StaffLock.
     */
    fun init(context: Context): StaffLock =
        lock ?: synchronized(this) {
            lock ?: StaffLock(PrefsPinVault(context)).also { lock = it }
        }

    /**
     * A null name answers false. The key uses the PinHasher.nameOf form of the name, and a pin
     * that cannot be unsealed counts as not set.
     */
    fun pinSet(context: Context, name: String?): Boolean =
        name != null && runCatching { PrefsPinVault(context).has("pins-${PinHasher.nameOf(name)}") }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrDefault(false)

    // Hooks run by [wipeData]; each returns a count, and a failing hook counts as 0.
    val wipeHooks = mutableListOf<suspend (String) -> Int>()

    /**
     * Hooks run one after another. A cancellation stops the sum and propagates, while a timeout
     * counts as 0.
     */
    suspend fun wipeData(name: String): Int =
        wipeHooks.sumOf {
            runCatching { it(name) }
                .onFailure { e -> if (e is CancellationException && e !is TimeoutCancellationException) throw e }
                .getOrDefault(0)
        }
}
