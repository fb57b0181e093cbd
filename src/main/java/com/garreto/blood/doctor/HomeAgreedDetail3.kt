/*
 * Shows the money section of an agreed home-visit booking: a services heading and the money rows,
 * then at most one follow-up. If any advance was paid, it shows the amount received and what is
 * left to collect at home. Otherwise, when the payment status is "claimed", it shows an underlined
 * warning row that writes payTarget into the shared WorkNav.target state when tapped. In every
 * other case nothing follows the rows.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.work.WorkNav

class HomeAgreedDetail3(private val booking: HomeBooking, private val payTarget: String) {

    /**
     * This is the only place here that writes WorkNav.target, and only the claimed row calls it.
     */
    private fun setWorkTarget(s: String) {
        WorkNav.target.value = s
    }

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // ── Money ────────────────────────────────────────
        Text(
            HomeBookText.services(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
        HomeMoneyRows(booking)
        when {
            // This branch is checked first, so a booking with a positive payment and a "claimed"
            // status still shows the paid lines.
            booking.paid > 0.0 -> {
                HomeLine(
                    HomeBookText.advanceGotLine(booking.payMode == "full"),
                    HomeMoney.tk(booking.paid),
                    tone = "good",
                    tag = "home_paid",
                )
                // The remainder is clamped at zero; for example, total 1500 and paid 500 gives
                // 1000, while paid 1800 gives 0 rather than -300.
                HomeLine(
                    HomeBookText.takeAtHome(),
                    HomeMoney.tk((booking.totalOrSum - booking.paid).coerceAtLeast(0.0))
                )
            }
            // This is reached only when nothing was paid. The full-width box is at least 48dp
            // tall, so the whole row is the tap area, and its click lambda is remembered per
            // payTarget.
            booking.payStatus == "claimed" ->
                // Claimed payment: tapping opens the pay target.
                Box(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp)
                        .clickable(
                            role = Role.Button,
                            onClick = remember(payTarget) { { setWorkTarget(payTarget) } },
                        )
                        .testTag("home_claimed"),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The warn tone colour and the underline make the claimed message look like a
                    // link.
                    Text(
                        HomeBookText.claimedPro(),
                        color = homeTone("warn").first,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        textDecoration = TextDecoration.Underline,
                    )
                }
            else -> null
        }
    }
}
