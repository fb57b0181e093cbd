package com.garreto.blood.core.security

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the app keeps on the phone is sealed under a Keystore key and opens only unchanged. */
@RunWith(RobolectricTestRunner::class)
class LocalSealTest {
    @Before
    fun keystore() = SoftKeyStore.install()

    @Test
    fun sealedTextOpensOnlyWhenUnchanged() {
        for (box in listOf(false, true)) {
            val sealed = LocalSeal.seal("{\"note\":\"রক্ত চাই\"}", box)
            assertTrue(!sealed.contains("note"))
            assertEquals("{\"note\":\"রক্ত চাই\"}", LocalSeal.open(sealed))
            // A fresh IV each time: the same text never seals to the same row.
            assertNotEquals(sealed, LocalSeal.seal("{\"note\":\"রক্ত চাই\"}", box))
            val i = sealed.length / 2
            val flipped = sealed.substring(0, i) + (if (sealed[i] == 'A') 'B' else 'A') + sealed.substring(i + 1)
            assertNull(LocalSeal.open(flipped))
        }
        // Text that was never sealed, or sealed under the other key, does not open.
        assertNull(LocalSeal.open("{\"plain\":1}"))
        assertNull(LocalSeal.open("k1:" + LocalSeal.seal("x", false).removePrefix("l1:")))
    }
}
