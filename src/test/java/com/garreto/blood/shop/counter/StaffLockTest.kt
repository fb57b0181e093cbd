package com.garreto.blood.shop.counter

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The phone's own PIN lock (StaffLock over a vault): lock, unlock, waits and the wipe after ten. */
class StaffLockTest {
    private var clock = 1_000_000L
    private val vault = MemoryPinVault()
    private fun lock() = StaffLock(vault, now = { clock }, iter = 1)

    @Test
    fun pinLocksAndUnlocks() = runBlocking {
        val lock = lock()
        lock.load("u1", background = false)
        lock.setPin("1234")
        lock.lock()
        assertTrue(lock.locked.value)
        assertEquals(UnlockResult.Fail(0, 9, false), lock.unlock("9999"))
        assertTrue(lock.locked.value)
        // Bengali digits are the same PIN.
        assertEquals(UnlockResult.Ok, lock.unlock("১২৩৪"))
        assertFalse(lock.locked.value)
        // Ten minutes without use lock it again; so does opening the app (a background load).
        clock += StaffLock.IDLE_MS
        lock.idleCheck()
        assertTrue(lock.locked.value)
        val reopened = lock().also { it.load("u1", background = true) }
        assertTrue(reopened.locked.value)
        assertEquals(0, reopened.fails.intValue)
    }

    @Test
    fun wrongPinsWaitThenWipe() = runBlocking {
        val lock = lock()
        lock.load("u1", background = false)
        lock.setPin("1234")
        var wiped = false
        lock.onWipe = { wiped = true }
        repeat(4) { assertEquals(0L, (lock.unlock("0000") as UnlockResult.Fail).waitMs) }
        assertEquals(UnlockResult.Fail(30_000L, 5, false), lock.unlock("0000"))
        // During the wait even the right PIN is refused, and the try is not counted.
        assertEquals(UnlockResult.Fail(30_000L, 5, false), lock.unlock("1234"))
        repeat(4) {
            clock += 16 * 60_000L
            assertFalse((lock.unlock("0000") as UnlockResult.Fail).wiped)
        }
        clock += 16 * 60_000L
        assertTrue((lock.unlock("0000") as UnlockResult.Fail).wiped)
        assertTrue(wiped)
    }
}
