/*
 * Builds the filter bar from shared MutableState objects. It reads the area and filter states to
 * make the label, the badge count and the chips. Its callbacks write back to those same states.
 * Opening a sheet only sets showArea or showFilter to true, and whatever draws the sheets has to
 * read those flags. Removing a chip clears that one filter state.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Gender
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.FilterBar
import com.garreto.blood.listings.areaText

/**
 * The filter bar as its own lazy item: the area and filter sheets open from
 * here, and the active service, gender and (optional) practice-system filters
 * show as removable chips. For nurses a prescription note follows the bar,
 * with gaps of four between the two.
 */
internal class HomeCareFiltersItem(
    private val type: String,
    private val nearMe: MutableState<Boolean>,
    private val district: MutableState<String?>,
    private val upazila: MutableState<Int?>,
    private val showArea: MutableState<Boolean>,
    private val service: MutableState<String?>,
    private val female: MutableState<Boolean>,
    private val system: MutableState<String?>,
    private val systemsOn: Boolean,
    private val showFilter: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The "Near me" label replaces the district and upazila text whenever nearMe is true,
            // even if a district is also set.
            FilterBar(
                areaLabel = if (nearMe.value) tr("Near me", "আমার কাছে")
                else areaText(district.value, upazila.value),
                onArea = { showArea.value = true },
                filterCount = listOf(service.value,
                    if (female.value) "f" else null,
                    if (systemsOn) system.value else null).count { it != null },
                onFilter = { showFilter.value = true },
                filters = listOfNotNull(
                    service.value?.let {
                        ActiveFilter(HomeServices.label(it), onRemove = { service.value = null })
                    },
                    if (female.value) {
                        ActiveFilter(Gender.femaleOnly(), onRemove = { female.value = false })
                    } else null,
                    system.value?.takeIf { systemsOn }?.let {
                        ActiveFilter(Practice.systemLabel(it), onRemove = { system.value = null })
                    },
                ))
            // The note appears only when type is exactly "nurse".
            if (type == "nurse") {
                SmallNote(tr(
                    "Injection or saline needs a doctor's prescription.",
                    "ইনজেকশন বা স্যালাইনে ডাক্তারের প্রেসক্রিপশন লাগবে।"))
            }
        }
    }
}
