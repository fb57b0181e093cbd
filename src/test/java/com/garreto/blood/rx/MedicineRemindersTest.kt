package com.garreto.blood.rx

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.MedAlarmReceiver
import com.garreto.blood.chooseArea
import com.garreto.blood.core.security.SoftKeyStore
import com.garreto.blood.signIn
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Medicine reminders: turned on from a prescription, the alarm is set, and the receiver sets it again after a restart. */
@RunWith(AndroidJUnit4::class)
class MedicineRemindersTest {
    @get:Rule(order = 0) val rx = RxServer()
    @get:Rule(order = 1) val compose = rxComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val alarms get() = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun setFireAndResumeAfterRestart() {
        SoftKeyStore.install()
        val written = rx.write("doctor@example.com")
        rx.person("patient@example.com", "Rahim", "01811000002")
        runBlocking { rx.signIn("patient@example.com"); RxApi.claim(written.code, "") }
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut()
        startApp().use {
            compose.chooseArea()
            compose.signIn(rx, "patient@example.com")
            compose.tap("Settings and Profile")
            compose.tap("My prescriptions")
            compose.tap("Napa")
            // Once the prescription's own parts have loaded above it (its timeline, what was bought), the alarm's switch
            // beside its words: a part loaded during the tap moves the switch from under the finger.
            compose.waitFor("Prescription written")
            compose.waitFor("Not bought yet")
            compose.tap("Medicine alarm")
            compose.waitFor("The phone will remind you at these times")
            compose.tap("Turn on")
            compose.waitUntil(10_000) { MedAlarms.isOn(ctx, written.id) }
        }
        val rxId = runBlocking { RxApi.mine().single().id }
        assertTrue(MedAlarms.isOn(ctx, rxId))
        assertNotNull(alarms.peekNextScheduledAlarm())
        // A restart drops the alarm; the plan stays in med_alarms and the receiver arms it again.
        (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(PendingIntent.getBroadcast(ctx, 7101,
            Intent(ctx, MedAlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        assertNull(alarms.peekNextScheduledAlarm())
        MedAlarmReceiver().onReceive(ctx, Intent(ctx, MedAlarmReceiver::class.java))
        assertNotNull(alarms.peekNextScheduledAlarm())

        MedAlarms.turnOff(ctx, rxId)
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(false, MedAlarms.isOn(ctx, rxId))
    }
}
