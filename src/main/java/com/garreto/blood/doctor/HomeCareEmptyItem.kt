/*
 * Shows the empty-list message for the type and, when any filter is set, a button that clears
 * them. The three filter states are MutableState objects handed in by the caller, so clearing them
 * here changes the caller's filters and recomposes whatever reads them.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.community.Badges
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.TextButton

/** Empty state for the type, with a button to clear filters when any is set. */
internal class HomeCareEmptyItem(
    private val type: String,
    private val service: MutableState<String?>,
    private val system: MutableState<String?>,
    private val female: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(Modifier.fillMaxWidth().padding(top = 16.dp),
            Arrangement.Top, Alignment.CenterHorizontally) {
            // The title falls back to the nurse text for any type other than "doctor" or "physio",
            // so a type of "lab" would read "No nurse who visits homes here yet".
            EmptyState(
                Badges.icon(type),
                if (type == "doctor") tr(
                    "No doctor who visits homes here yet",
                    "এখানে বাসায় যান এমন ডাক্তার এখনো নেই")
                else if (type == "physio") tr(
                    "No physiotherapist who visits homes here yet",
                    "এখানে বাসায় যান এমন ফিজিওথেরাপিস্ট এখনো নেই")
                else tr(
                    "No nurse who visits homes here yet",
                    "এখানে বাসায় যান এমন নার্স এখনো নেই"),
                tr("Try another area or remove a filter.",
                    "অন্য এলাকা দিয়ে বা ফিল্টার সরিয়ে দেখুন।"),
            )
            // The button shows when at least one filter is set; for example, female true alone is
            // enough.
            if (service.value != null || female.value || system.value != null) {
                // One click resets all three filters.
                TextButton(onClick = {
                    service.value = null; female.value = false; system.value = null
                }) { Text(tr("Clear filters", "ফিল্টার সরাই")) }
            }
        }
    }
}
