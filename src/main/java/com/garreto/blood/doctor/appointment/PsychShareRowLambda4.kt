/*
 * Shows a settings row with a privacy icon, a title, a status line and, when there are caregivers,
 * a trailing chevron. The status and the chevron both come from links, a nullable list where null
 * means not loaded, and from the shared list passed in. Because invoke reads links.value, the row
 * recomposes and its text updates whenever that state changes.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.account.CareLink
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

/**Content of the row that tells which caregivers see psychologist appointments.*/
internal class PsychShareRowLambda4(
    val scheme: ColorScheme,
    val shared: List<CareLink>,
    val links: MutableState<List<CareLink>?>,
) {
    /**
     * Icon, spacer, text column and optional chevron are laid out left to right and centred
     * vertically. Nothing in this row handles clicks.
     */
    @Composable operator fun invoke() {
        Row(
            modifier = androidx.compose.ui.Modifier.padding(
                horizontal = 12.dp,
                vertical = 10.dp
            ),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            /**Privacy icon.*/
            AppIcon(
                icon = R.drawable.ic_privacy_tip,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(18.dp),
                tint = scheme.primary,
            )
            // Fixed 8dp gap so the icon does not touch the title.
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(8.dp))
            // weight(1f) gives the column all remaining width, which pushes the chevron to the far
            // right edge. Long status text wraps inside the column instead of overlapping the
            // chevron.
            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier.weight(1f),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start,
            ) {
                // Fixed title line; only the status line below it changes with state.
                androidx.compose.material3.Text(
                    text = tr(
                        "Share with caregivers",
                        "কেয়ারগিভারের সাথে শেয়ার"
                    ),
                    style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
                )
                /**Second line: the current sharing state.*/
                val stateText =
                    when {
                        /**Caregiver list not loaded yet*/
                        links.value == null -> tr(
                            "Private — only you see this",
                            "গোপন — শুধু আপনি দেখেন"
                        )

                        /**loaded, but no caregivers*/
                        links.value.orEmpty().isEmpty() -> tr(
                            "Private — you have no caregiver",
                            "গোপন — আপনার কোনো কেয়ারগিভার নেই"
                        )

                        /**No caregiver has sharing on*/
                        shared.isEmpty() -> tr(
                            "Private — caregivers don't see psychologist appointments or notes",
                            "গোপন — কেয়ারগিভার সাইকোলজিস্টের অ্যাপয়েন্টমেন্ট বা নোট দেখেন না"
                        )

                        /**Sharing on*/
                        else -> tr(
                            "Shared with ",
                            "শেয়ার করা: "
                        ) + shared.joinToString(", ") {
                            // A blank name, including one that is only spaces, falls back to the
                            // email. For example, two links named "A" and " " with email "b@x"
                            // give "Shared with A, b@x".
                            if (it.caretakerName.isBlank()) it.caretakerEmail else it.caretakerName
                        }
                    }
                // stateText comes from the first matching branch. Null is tested before empty, and
                // both before shared, so an unloaded or empty list reads as private whatever
                // shared holds.
                androidx.compose.material3.Text(
                    text = stateText,
                    color = scheme.onSurfaceVariant,
                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                )
            }
            // This is non-null only when the list is loaded and has at least one entry, the same
            // cases the first two status branches rule out. So a null or empty list shows no
            // chevron, while one caregiver with an empty shared list shows the chevron next to the
            // third private message.
            val caregivers =
                links.value?.takeIf { collection -> !collection.isEmpty() }
            if (caregivers != null) {
                /**Chevron shown when there are caregivers to open.*/
                AppIcon(
                    icon = R.drawable.ic_chevron_right,
                    contentDescription = null,
                    modifier = androidx.compose.ui.Modifier.size(20.dp),
                    tint = scheme.onSurfaceVariant,
                )
            }
        }
    }
}
