package com.garreto.blood.core.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/** The avatar cache keeps to its byte budget, dropping the least recently used first. */
class SizedLruTest {
    @Test
    fun evictsLeastRecentlyUsedWithinTheBudget() {
        val lru = SizedLru<String, String>(100) { it.length }
        lru.put("a", "x".repeat(40))
        lru.put("b", "x".repeat(40))
        lru["a"]                           // a is used again, so b is now the oldest
        lru.put("c", "x".repeat(50))
        assertNull(lru["b"])
        assertNotNull(lru["a"])
        assertEquals(90, lru.usedBytes)
    }

    @Test
    fun aValueOverTheWholeBudgetIsNotCachedAndEvictsNothing() {
        val lru = SizedLru<String, String>(100) { it.length }
        lru.put("a", "x".repeat(40))
        lru.put("b", "x".repeat(30))
        lru.put("b", "x".repeat(500))      // replacing b with a giant drops the old b only
        assertNull(lru["b"])
        assertNotNull(lru["a"])
        assertEquals(40, lru.usedBytes)
    }
}
