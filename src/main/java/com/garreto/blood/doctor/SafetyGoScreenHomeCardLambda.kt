/*
 * Fills a column with the where-going card: a label, the booked area text, and then one of two
 * modes picked by the caller-owned `other` flag. While the flag is false, the card shows a
 * starting-from note and a link that sets the flag to true. While it is true, the card shows a
 * district picker and an area picker. The `district` and `upazilaId` states are shared with the
 * caller, and this code only writes them from those pickers. Nothing here sets `other` back to
 * false.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.core.data.Districts

/**
 * Where-going: the booked area, read-only. "Other" opens the shared
 * district → area chain (HomeBook's own) to set a different area.
 */
private class `SafetyGoScreenHomeCardLambda`(
    private val areaText: String,
    private val booking: HomeBooking,
    private val now: Long,
    private val other: MutableState<Boolean>,
    private val district: MutableState<String?>,
    private val upazilaId: MutableState<Int?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(SafetyText.whereGoing(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            areaText,
            modifier = Modifier.testTag("safety_area"),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (!other.value) {
            Text(
                if (booking.day == HomeWhen.today(now)) {
                    SafetyText.fromToday()
                } else {
                    SafetyText.fromVisit()
                },
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // heightIn(min = 48.dp) keeps the tap target at least 48dp tall even though its text
            // is only 14sp.
            Box(
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .clickable(role = Role.Button) { other.value = true }
                    .testTag("safety_other_area"),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    SafetyText.otherArea(),
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.primary,
                    textDecoration = TextDecoration.Underline,
                )
            }
        } else {
            // Options are the bn values of Districts.ALL, sorted, while the picker shows each one
            // through Districts.label.
            val districts = Districts.ALL.map { it.bn }.sorted()
            // With no district picked yet, the area list is empty.
            val upazilas = district.value?.let { Areas.upazilasOf(it) }.orEmpty()
            // Picking a district clears upazilaId, so an id picked under the previous district is
            // not kept.
            HomeSelect(
                label = HomeBookText.district(),
                current = district.value,
                options = districts,
                labelOf = { Districts.label(it) },
                onPick = {
                    district.value = it
                    upazilaId.value = null
                },
                tag = "safety_district",
            )
            // The current area is looked up by id in the current list; a null or unmatched id
            // leaves the picker with no selection.
            HomeSelect(
                label = HomeBookText.area(),
                current = upazilas.firstOrNull { it.id == upazilaId.value },
                options = upazilas,
                labelOf = { it.label },
                onPick = { upazilaId.value = it.id },
                tag = "safety_upazila",
            )
        }
    }
}
