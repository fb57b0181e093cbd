/*
 * Renders one emergency blood appeal as the body of a card and turns the donor's taps into
 * responses. EmergencyCardContent takes the appeal, the colour scheme, two caller-owned
 * MutableState holders (errorMsg and busy), a coroutine scope and callbacks. Its invoke draws a
 * header, the hospital, the needed-group chips, a countdown, a status line and the action buttons.
 * The status text and the buttons are both chosen from the appeal's myStatus, myGroup, eligibility
 * and canCome together with LoginGate. Coming and cancel taps go through emergencyCardAct, which
 * calls Emergencies.respond in the scope, stores any failure in errorMsg and, on success, calls
 * onChanged so the caller can reload.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Countdown
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.callPhone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * errorMsg and busy are passed in rather than created here, so values written by the launched
 * coroutines are read back by invoke on the next recomposition and reach the error text and every
 * response button.
 */
internal class EmergencyCardContent(
    private val appeal: EmergencyAppeal,
    private val scheme: ColorScheme,
    private val errorMsg: MutableState<String?>,
    private val scope: CoroutineScope,
    private val onDonated: (EmergencyAppeal) -> Unit,
    private val onChanged: () -> Unit,
    private val context: Context,
    private val busy: MutableState<Boolean>,
) {
    /**
     * Everything is derived again from appeal and LoginGate on each recomposition, so the status
     * line and the buttons follow changes to the appeal passed in or to the donor state.
     */
    @Composable
    operator fun invoke(card: ColumnScope) {
        val pad = 14.dp
        val gap = 8.dp
        val icon = 20.dp
        // The donor's own entry among the needed groups, or null when that group is not listed. It
        // drives the "not needed" and "full" status lines below.
        val myG = appeal.groups.firstOrNull { it.group == appeal.myGroup }
        // Guests and non-donors have to add donor details before they can respond.
        val needsDetails = appeal.myStatus.isBlank() &&
            (LoginGate.isGuest() ||
                !LoginGate.isDonor.value)

        Column(
            Modifier.padding(pad), verticalArrangement = Arrangement.spacedBy(gap),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(
                    R.drawable.ic_warning,
                    null,
                    Modifier.size(icon),
                    tint = scheme.error,
                )
                Spacer(Modifier.width(gap))
                Text(
                    tr(
                        "Emergency appeal \u00b7 Donorly team",
                        "\u099c\u09b0\u09c1\u09b0\u09bf \u0986\u09b9\u09cd\u09ac\u09be\u09a8 \u00b7 Donorly \u099f\u09bf\u09ae",
                    ),
                    color = scheme.error,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            Column(horizontalAlignment = Alignment.Start) {
                Text(appeal.hospitalName, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                Text(Districts.label(appeal.district),
                    style = MaterialTheme.typography.bodySmall)
            }
            if (appeal.note.isNotBlank()) {
                Text(appeal.note,
                    style = MaterialTheme.typography.bodyMedium)
            }
            // One chip per needed blood group: full groups are muted,
            // the donor's own group is highlighted.
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Colour precedence checks full before mine, so when the donor's own group is full
                // its chip is muted rather than highlighted; for example, myGroup "O+" with O+
                // marked full gets surfaceVariant instead of error.
                appeal.groups.forEach { g ->
                    val mine = g.group == appeal.myGroup
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (g.full) scheme.surfaceVariant else if (mine) scheme.error else scheme.surface,
                        contentColor = if (g.full) scheme.onSurfaceVariant else if (mine) scheme.onError else scheme.onSurface,
                    ) {
                        Text(
                            g.group,
                            Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
            Countdown(appeal.endsAt)
            // The first matching branch wins: missing donor details beat everything, then an
            // existing response ("coming" or "donated"), then the group checks. Example: a
            // signed-in donor with blank myStatus, myGroup "B-", groups [A+, B- not full] and
            // eligible true passes every earlier branch and sees "Your group (B-) is needed".
            val status = when {
                needsDetails -> tr(
                    "Can you donate? Tap \"I'm coming\" to add your donor details first.",
                    "\u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8? \"\u0986\u09b8\u099b\u09bf\" \u099a\u09be\u09aa\u09c1\u09a8, \u0986\u0997\u09c7 \u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a4\u09be\u09b0 \u09a4\u09a5\u09cd\u09af \u09a6\u09bf\u09a4\u09c7 \u09b9\u09ac\u09c7\u0964",
                )
                appeal.myStatus == "coming" -> tr(
                    "You're coming \u2014 thank you! Please bring your ID.",
                    "\u0986\u09aa\u09a8\u09bf \u0986\u09b8\u099b\u09c7\u09a8 \u2014 \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6! \u09b8\u09be\u09a5\u09c7 \u09aa\u09b0\u09bf\u099a\u09af\u09bc\u09aa\u09a4\u09cd\u09b0 \u0986\u09a8\u09c1\u09a8\u0964",
                )
                appeal.myStatus == "donated" -> tr(
                    "You donated \u2014 thank you!",
                    "\u0986\u09aa\u09a8\u09bf \u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8 \u2014 \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6!",
                )
                // A blank or "unknown" group skips these checks and falls to the outer else, which
                // asks the donor to add a group in their profile.
                appeal.myGroup != "unknown" && appeal.myGroup.isNotBlank() -> when {
                    myG == null -> tr(
                        "Your blood group isn't needed in this appeal. Please tell people you know.",
                        "\u098f\u0987 \u0986\u09b9\u09cd\u09ac\u09be\u09a8\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 \u0997\u09cd\u09b0\u09c1\u09aa \u09a6\u09b0\u0995\u09be\u09b0 \u09a8\u09c7\u0987\u0964 \u09aa\u09b0\u09bf\u099a\u09bf\u09a4\u09a6\u09c7\u09b0 \u099c\u09be\u09a8\u09be\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8\u0964",
                    )
                    myG.full -> tr(
                        "Enough donors are already coming for your group \u2014 thank you!",
                        "\u0986\u09aa\u09a8\u09be\u09b0 \u0997\u09cd\u09b0\u09c1\u09aa\u09c7\u09b0 \u09af\u09a5\u09c7\u09b7\u09cd\u099f \u09a1\u09cb\u09a8\u09be\u09b0 \u0986\u09b8\u099b\u09c7\u09a8 \u2014 \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6!",
                    )
                    // Eligibility is only consulted once the group is known to be needed and not
                    // full, so an ineligible donor whose group is not listed still sees the "not
                    // needed" text.
                    !appeal.eligible -> tr(
                        "You can't donate right now (last donation, age or weight).",
                        "\u098f\u0996\u09a8 \u0986\u09aa\u09a8\u09bf \u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8 \u09a8\u09be (\u09b6\u09c7\u09b7 \u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a8, \u09ac\u09af\u09bc\u09b8 \u09ac\u09be \u0993\u099c\u09a8)\u0964",
                    )
                    else -> tr(
                        "Your group (${appeal.myGroup}) is needed. Tap \"I'm coming\" only if you can go now.",
                        "\u0986\u09aa\u09a8\u09be\u09b0 \u0997\u09cd\u09b0\u09c1\u09aa (${appeal.myGroup}) \u09a6\u09b0\u0995\u09be\u09b0\u0964 \u098f\u0996\u09a8\u0987 \u09af\u09c7\u09a4\u09c7 \u09aa\u09be\u09b0\u09b2\u09c7 \u09a4\u09ac\u09c7\u0987 \"\u0986\u09b8\u099b\u09bf\" \u099a\u09be\u09aa\u09c1\u09a8\u0964",
                    )
                }
                else -> tr(
                    "Add your blood group in your profile to respond. Please tell people you know.",
                    "\u09b8\u09be\u09a1\u09bc\u09be \u09a6\u09bf\u09a4\u09c7 \u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2\u09c7 \u09b0\u0995\u09cd\u09a4\u09c7\u09b0 \u0997\u09cd\u09b0\u09c1\u09aa \u09a6\u09bf\u09a8\u0964 \u09aa\u09b0\u09bf\u099a\u09bf\u09a4\u09a6\u09c7\u09b0 \u099c\u09be\u09a8\u09be\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8\u0964",
                )
            }
            Text(status, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium)
            // Shows the message stored by a failed response; each new attempt clears it before
            // sending.
            ErrorText(errorMsg.value)
            Row(
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // There is no else branch, so a donor who has already donated, or one whom
                // appeal.canCome rules out, gets no response button. needsDetails requires a blank
                // myStatus, so it never overlaps the "coming" branch.
                when {
                    // Already coming: confirm the donation or cancel.
                    appeal.myStatus == "coming" -> {
                        SmallAction(
                            tr("I donated", "\u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09bf"),
                            R.drawable.ic_check_circle,
                            {
                                // Clears the previous error and raises busy, runs the onDonated
                                // callback with this appeal instead of Emergencies.respond, then
                                // lowers busy and asks the caller to reload through onChanged.
                                scope.launch {
                                    busy.value = true
                                    errorMsg.value = null
                                    onDonated(appeal)
                                    busy.value = false
                                    onChanged()
                                }
                            },
                            primary = true,
                            busy = busy.value,
                        )
                        SmallAction(
                            tr("Can't come", "\u0986\u09b8\u09a4\u09c7 \u09aa\u09be\u09b0\u099b\u09bf \u09a8\u09be"),
                            R.drawable.ic_close,
                            { emergencyCardAct(scope, busy, errorMsg, appeal, onChanged, "cancel") },
                            busy = busy.value,
                        )
                    }

                    // Rather than sending a response, this sends the user through
                    // LoginGate.require with a prompt to add donor details, passing onChanged as
                    // its trailing lambda.
                    needsDetails ->
                        SmallAction(
                            tr("I'm coming", "\u0986\u09b8\u099b\u09bf"),
                            R.drawable.ic_directions_run,
                            { LoginGate.require(
                                tr("Add your donor details to respond",
                                    "\u09b8\u09be\u09a1\u09bc\u09be \u09a6\u09bf\u09a4\u09c7 \u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a4\u09be\u09b0 \u09a4\u09a5\u09cd\u09af \u09a6\u09bf\u09a8"),
                                true) { onChanged() } },
                            primary = true,
                            busy = busy.value,
                        )
                    // Only shown when the appeal itself allows coming; the tap sends the "coming"
                    // op through the shared helper.
                    appeal.canCome ->
                        SmallAction(
                            tr("I'm coming", "\u0986\u09b8\u099b\u09bf"),
                            R.drawable.ic_directions_run,
                            { emergencyCardAct(scope, busy, errorMsg, appeal, onChanged, "coming") },
                            primary = true,
                            busy = busy.value,
                        )
                }
                // Not tied to the response branches or to busy, so it appears whenever the appeal
                // has a contact number, whatever the donor's status.
                if (appeal.contactPhone.isNotBlank()) {
                    SmallAction(
                        tr("Call hospital", "\u09b9\u09be\u09b8\u09aa\u09be\u09a4\u09be\u09b2\u09c7 \u09ab\u09cb\u09a8"),
                        R.drawable.ic_call,
                        { callPhone(context, appeal.contactPhone) },
                    )
                }
            }
        }
    }
}

/** Sends [op] ("coming" or "cancel") for the appeal, then reports the change. */
private fun emergencyCardAct(
    scope: CoroutineScope, busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
    appeal: EmergencyAppeal, onChanged: () -> Unit, op: String,
) {
    // busy is set and the old error cleared before the request, and busy is reset after either
    // outcome. onChanged runs only when respond returns without throwing.
    scope.launch {
        busy.value = true
        errorMsg.value = null
        try {
            Emergencies.respond(appeal.id, op)
            onChanged()
        } catch (e: Throwable) {
            // On the JVM, kotlinx's CancellationException is this same java.util.concurrent class,
            // so real coroutine cancellation is rethrown and ends the launch. A
            // TimeoutCancellationException is also a CancellationException, but it is handled like
            // any other failure and becomes the user-facing error text.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
        busy.value = false
    }
}
