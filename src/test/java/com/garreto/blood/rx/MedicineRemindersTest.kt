package com.garreto.blood.rx

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.MedAlarmReceiver
import com.garreto.blood.core.security.SoftKeyStore
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Medicine reminders: turned on for a prescription, the one alarm is set, and the receiver sets it again after a restart. */
@RunWith(AndroidJUnit4::class)
class MedicineRemindersTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val alarms get() = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun rx(): Rx = Rx.parse(JSONObject().put("id", "rx1").put("code", "12345678").put("status", "active")
        .put("createdAt", System.currentTimeMillis())
        .put("doctor", JSONObject().put("name", "Dr Karim"))
        .put("patient", JSONObject().put("name", "Rahim"))
        .put("medicines", JSONArray().put(JSONObject().put("name", "Napa").put("dose", "1+0+1").put("days", 5))))

    @Test
    fun setFireAndResumeAfterRestart() {
        SoftKeyStore.install()
        assertTrue(MedAlarms.turnOn(ctx, rx(), listOf("08:00", "14:00", "21:00")) > 0)
        assertTrue(MedAlarms.isOn(ctx, "rx1"))
        assertNotNull(alarms.peekNextScheduledAlarm())
        // A restart drops the alarm; the plan stays in med_alarms and the receiver arms it again.
        (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(PendingIntent.getBroadcast(ctx, 7101,
            Intent(ctx, MedAlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        assertNull(alarms.peekNextScheduledAlarm())
        MedAlarmReceiver().onReceive(ctx, Intent(ctx, MedAlarmReceiver::class.java))
        assertNotNull(alarms.peekNextScheduledAlarm())

        MedAlarms.turnOff(ctx, "rx1")
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(false, MedAlarms.isOn(ctx, "rx1"))
    }
}
