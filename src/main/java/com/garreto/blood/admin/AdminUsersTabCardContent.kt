/*
 * Draws the body of an admin's user card from three inputs: the brief (name, contacts, account
 * on/off), a nullable listing-suspension flag, and the selected user's view (deletion and owner
 * state). A details column comes first, then a row of lifecycle buttons, then deletion notes. The
 * buttons change nothing themselves; each one only writes an action string into the shared confirm
 * state, and acting on it is left to whatever reads that state. Which buttons and notes appear
 * depends on those inputs.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.account.AccountState
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.work.phoneText

/** The inside of a user card: details, lifecycle state and the lifecycle buttons. */
@Composable
internal fun ColumnScope.AdminUsersTabCardContent(
    brief: AdminUserBrief,
    suspended: Boolean?,
    sel: AdminUserView,
    scheme: androidx.compose.material3.ColorScheme,
    isOwner: Boolean,
    confirm: MutableState<Any?>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The name takes weight 1f, so it fills the spare width and pushes the tag to the row's
        // end. A blank name shows as "-".
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                brief.name.ifBlank { "-" },
                Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            if (brief.disabled) Tag(tr("Account off", "অ্যাকাউন্ট বন্ধ"), scheme.errorContainer, scheme.onErrorContainer)
        }
        IconLine(R.drawable.ic_mail, brief.email)
        IconLine(R.drawable.ic_call, phoneText(brief.phone))
        IconLine(R.drawable.ic_location_on, brief.district)
        // Suspended is three-valued. Null hides this line and both listing buttons, so only users
        // who have a listing get listing controls.
        if (suspended != null) {
            IconLine(
                R.drawable.ic_stethoscope,
                if (suspended) tr("Professional listing paused", "পেশাজীবীর তালিকা সাময়িক বন্ধ")
                else tr("Professional listing on", "পেশাজীবীর তালিকা চালু")
            )
        }
        // The listing was closed together with the account and comes back when the account reopens.
        if (sel.closedWithAccount) {
            SmallNote(tr("Opening the account brings the listing back too", "অ্যাকাউন্ট খুললে তালিকাও ফিরবে"))
        }

        // Lifecycle actions: each button stores its action name in the confirm state.
        FlowRow(
            Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A listing parked behind a closed account has nothing to un-suspend yet.
            if (suspended == true && !sel.closedWithAccount) SmallAction(
                tr("Resume listing", "তালিকা আবার চালু"), null,
                onClick = { confirm.value = "provider_unsuspend" }
            )
            // A paused listing gets no Pause button. A listing that is paused only because the
            // account is closed gets no button at all.
            if (suspended == false) SmallAction(
                tr("Pause listing", "তালিকা সাময়িক বন্ধ"), null,
                onClick = { confirm.value = "provider_suspend" }
            )
            // Exactly one of enable or disable always shows, chosen by brief.disabled rather than
            // by the selected view.
            if (brief.disabled) SmallAction(
                tr("Turn account on", "অ্যাকাউন্ট চালু"), null,
                onClick = { confirm.value = "enable" }
            ) else SmallAction(
                tr("Turn account off", "অ্যাকাউন্ট বন্ধ"), null,
                onClick = { confirm.value = "disable" }
            )
            // This needs an owner viewer and a non-owner target with nothing scheduled yet. Once
            // deleteAt is set, the button is hidden and the note below shows the date instead.
            if (isOwner && !sel.isOwner && sel.deleteAt == null) SmallAction(
                tr("Arrange deletion", "মোছার ব্যবস্থা করুন"), null,
                onClick = { confirm.value = "delete_schedule" }
            )
        }
        // The day is formatted once for each language string.
        sel.deleteAt?.let {
            SmallNote(
                tr("Waiting to be deleted on ${AccountState.formatDay(it)}", "${AccountState.formatDay(it)} তারিখে মুছবে")
            )
        }
        // Held deletion is shown independently of deleteAt, so both notes can appear together.
        if (sel.deleteHeld) SmallNote(
            tr(
                "Deletion on hold: this business still owes patients money — it is deleted the day after it is settled.",
                "মোছা আটকে আছে: এই ব্যবসা রোগীদের টাকা ফেরত দিতে বাকি — মেটানো হলে পরের দিন মুছবে।"
            )
        )
        // Zero hides the note. With three failures, the English text reads "failed 3 time(s)". The
        // Bengali text passes the count through num, while the English text interpolates it
        // directly.
        if (sel.deleteFailures > 0) {
            SmallNote(
                tr(
                    "The final deletion failed ${sel.deleteFailures} time(s) — tried again every day.",
                    "শেষ মোছা ${num(sel.deleteFailures)} বার ব্যর্থ — রোজ আবার চেষ্টা হচ্ছে।"
                )
            )
        }
    }
}
