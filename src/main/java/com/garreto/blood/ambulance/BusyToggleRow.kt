/*
 * Draws a collapsible header for ambulances on a trip. Tapping the row writes the opposite of open
 * into busyOpen, the icon's rotation and label follow open, and the warning note shows only while
 * open. The row reads open but writes busyOpen, so a tap shows only once the caller passes the new
 * value back as open.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.listings.LISTING_GUTTER

/** Header that shows or hides the ambulances on a trip, with a note while they are shown. */
@Composable
internal fun BusyToggleRow(open: Boolean, busyOpen: MutableState<Boolean>) {
    Column(Modifier.padding(horizontal = LISTING_GUTTER)) {
        // The lambda captures open, so it is keyed on open. For example, with open false it writes
        // true, and after recomposition with open true a fresh lambda writes false.
        val toggle = remember(open) { { busyOpen.value = !open } }
        Row(
            Modifier.fillMaxWidth().clickable(onClick = toggle).padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the title take the leftover width, so the icon sits at the row's
            // right end.
            Text(
                tr("On a trip now", "এখন ট্রিপে আছে"), Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall
            )
            // Turning the expand-more icon 180 degrees while open makes it point the other way.
            // The label switches between Hide and Show.
            AppIcon(
                R.drawable.ic_expand_more_round,
                if (open) tr("Hide", "লুকান") else tr("Show", "দেখুন"),
                Modifier.rotate(if (open) 180f else 0f)
            )
        }
        if (open) {
            SmallNote(tr("They're busy — call only if you can wait, to ask when they'll be free.", "এরা এখন ব্যস্ত — অপেক্ষা করতে পারলে ফোন করে জেনে নিন কখন খালি হবে।"))
        }
    }
}
