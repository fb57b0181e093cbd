/*
 * Renders the message for a booking segment that has no entries, picking the text by segment name.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.work.OneLineEmpty

/** List item shown when the current segment has no bookings. */
@Composable
internal fun LazyItemScope.EmptyItem(curSeg: String) {
    // Any segment other than "new" or "active", including unknown names, gets the finished text.
    OneLineEmpty(when (curSeg) {
        "new" -> tr("No new bookings","নতুন কোনো বুকিং নেই")
        "active" -> tr("No confirmed bookings","নিশ্চিত কোনো বুকিং নেই")
        else -> tr("Nothing finished yet","এখনো শেষ হওয়া কোনো বুকিং নেই")
    })
}
