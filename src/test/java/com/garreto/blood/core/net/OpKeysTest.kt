package com.garreto.blood.core.net

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One act keeps one idempotency key through its tries, and only until a try succeeds. */
@RunWith(RobolectricTestRunner::class)
class OpKeysTest {
    private fun sale() = JSONObject().put("action", "books_sale_add").put("total", 120)

    @Test
    fun anActKeepsItsKeyUntilDoneThenTheSameBodyIsANewAct() {
        val first = sale()
        val key = OpKeys.attach("/api/community", first)!!
        // The answer was lost: the user sends the same sale again, in a fresh body.
        val retry = sale()
        assertEquals(key, OpKeys.attach("/api/community", retry))
        assertEquals(key, retry.getString("opKey"))
        // The retry went through: the key is done and leaves the body.
        OpKeys.done(retry, key)
        assertFalse(retry.has("opKey"))
        // A second sale with the same content is a new act.
        assertNotEquals(key, OpKeys.attach("/api/community", sale()))
        // The same body object sent again after a failed try carries and finishes the same act.
        val again = sale()
        val k2 = OpKeys.attach("/api/community", again)!!
        assertEquals(k2, OpKeys.attach("/api/community", again))
        OpKeys.done(again, k2)
        assertNotEquals(k2, OpKeys.attach("/api/community", sale()))
    }

    @Test
    fun aCallersOwnKeyIsLeftAlone() {
        val body = sale().put("opKey", "screen-key")
        assertNull(OpKeys.attach("/api/community", body))
        OpKeys.done(body, null)
        assertEquals("screen-key", body.getString("opKey"))
    }
}
