package com.garreto.blood

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garreto.blood.rx.MedAlarms

/** The one medicine alarm that MedAlarms.schedule sets: posts the doses now due and sets the next alarm. */
class MedAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        MedAlarms.resume(context)
    }
}
