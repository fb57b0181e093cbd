/*
 * Binds one contact action to a context, a string and a message state. classId 0 through 9 select
 * callNumber through openMessenger in the order listed, and any other id, including a negative
 * one, falls to openTelegram.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context

/** One shared function object; [classId] picks which body runs. */
class ProviderListLambda3(val classId: Int, val context: Context, val state: androidx.compose.runtime.MutableState<String?>, val s: String) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> callNumber(context, s, state)
            1 -> sendSms(context, s, state)
            2 -> openWhatsApp(context, s, state)
            3 -> sendEmail(context, s, state)
            4 -> openMap(context, s, state)
            5 -> shareText(context, s, state)
            6 -> copyText(context, s, state)
            7 -> openWebsite(context, s, state)
            8 -> openFacebook(context, s, state)
            9 -> openMessenger(context, s, state)
            else -> openTelegram(context, s, state)
        }
    }
}
