package com.garreto.blood.admin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The admin console's step-up code as typed or pasted: what reaches the server, what is refused. */
class AdminStepTest {
    @Test fun authenticatorCodeInBengaliOrSpacedDigits() {
        assertEquals("123456", AdminStep.clean("১২৩ ৪৫৬", stepUp = false))
        assertEquals("123456", AdminStep.clean("123-456", stepUp = true))
        assertNull(AdminStep.clean("12345", stepUp = false))
        assertNull(AdminStep.clean("12a456", stepUp = false))
    }

    @Test fun backupCodeOnlyForAStepUp() {
        assertEquals("ABCD1234", AdminStep.clean("abcd-1234", stepUp = true))
        assertNull(AdminStep.clean("abcd-1234", stepUp = false))
    }
}
