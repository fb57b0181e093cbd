/*
 * Launches outside apps for a blood request: a share sheet with text built from the request, the
 * dialer through callPhone, and an SMS composer. The share and SMS paths build an Intent and start
 * it with FLAG_ACTIVITY_NEW_TASK, so they also start from a context that is not an Activity.
 */
package com.garreto.blood.blood

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.callPhone

/** Sharing a blood request, and calling or texting the person on it. */
object ShareUtil {
    /** Option 0 asks people the user knows; any other option words it for everyone. */
    fun shareRequestOption(context: Context, r: BloodRequest, option: Int) {
        // The shared text states the group, bag count and hospital in one sentence, followed by
        // the ask chosen by option, separated by a space.
        val need = tr(
            "${r.patientGroup} blood needed: ${num(r.bags)} bag(s) at ${r.hospital}.",
            "${r.patientGroup} রক্ত দরকার: ${r.hospital}-এ ${num(r.bags)} ব্যাগ।",
        )
        val ask = if (option == 0) tr("Can you or someone you know help?", "আপনি বা আপনার পরিচিত কেউ কি সাহায্য করতে পারবেন?")
        else tr("Please share so a donor sees it.", "শেয়ার করুন, যাতে কোনো ডোনার দেখতে পান।")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$need $ask")
        // The chooser's title is localised like the text. The chooser intent gets the new-task
        // flag because it is the one actually started.
        context.startActivity(Intent.createChooser(send, tr("Share", "শেয়ার করুন")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun dial(context: Context, phone: String) = callPhone(context, phone)

    fun sms(context: Context, phone: String, body: String?) {
        // The number is placed after the smsto: scheme as given, which targets messaging apps.
        val sms = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With a null body, the composer opens empty; sms_body is the extra that messaging apps
        // read as prefilled text.
        if (body != null) sms.putExtra("sms_body", body)
        context.startActivity(sms)
    }
}
