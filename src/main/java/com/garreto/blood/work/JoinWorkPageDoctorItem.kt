/*
 * Renders the doctor or health-expert entry of the join list as a JoinRow whose subtitle, action
 * and click handler all switch on one check of badgeStatus.
 */
package com.garreto.blood.work

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr

internal class JoinWorkPageDoctorItem(
    private val badgeStatus: String?,
    private val onBadge: () -> Unit,
) {
    @Composable
fun LazyItemScope.Content() {
        // Only the exact string "pending" counts as under review; null or any other status shows
        // the Apply action and sends clicks to onBadge.
        val pending = badgeStatus == "pending"
        JoinRow(
            icon = R.drawable.ic_stethoscope,
            title = tr("Doctor or health expert", "ডাক্তার ও স্বাস্থ্য বিশেষজ্ঞ"),
            sub = if (pending) tr("Your badge is under review", "আপনার ব্যাজ যাচাই চলছে")
            else tr("Get a professional badge, then open your chamber", "পেশাদার ব্যাজ নিন, তারপর চেম্বার খুলুন"),
            action = if (pending) null else tr("Apply", "আবেদন করুন"),
            tag = "join_doctor",
            // أثناء مراجعة الشارة لا زرّ ولا نقر.
            onClick = if (pending) null else onBadge,
        )
    }
}
