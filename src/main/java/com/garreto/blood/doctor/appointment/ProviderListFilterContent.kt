/*
 * Draws the provider filter sheet without holding any filter state itself. Each control reads the
 * current CareFilter and reports a change by passing a modified copy to setFilter, so the caller
 * owns the filter and recomposes this with the new value. Which sections appear depends on the
 * constructor flags, on whether feeScale is set and on the loaded facets. Date and hospital
 * picking are delegated to helper sections that share the pickDateState and pickHospitalState
 * flags with the caller.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.FeeScale
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.ProviderFacets
import com.garreto.blood.doctor.Specialties
import com.garreto.blood.listings.FeeRangeSection
import com.garreto.blood.listings.SheetChips
import com.garreto.blood.listings.SheetChoice
import com.garreto.blood.listings.SheetSection
import com.garreto.blood.listings.SheetSwitch

// Body of the provider filter sheet: system, day, availability switches, specialty, fee, gender and hospital.
internal class ProviderListFilterContent(
  private val systemsOn: Boolean,
  private val filter: CareFilter,
  private val setFilter: (CareFilter) -> Unit,
  private val dayLabel: (String) -> String,
  private val type: String,
  private val feeScale: FeeScale.Scale?,
  private val practWord: String?,
  private val genderLabel: (String) -> String,
  private val pickDateState: MutableState<Boolean>,
  private val onlineFilter: Boolean,
  private val homeFilter: Boolean,
  private val facetsState: MutableState<ProviderFacets?>,
  private val pickHospitalState: MutableState<Boolean>,
) {
  /**
   * Every callback copies the filter this instance was built with. The caller must rebuild it with
   * the value passed to setFilter before the next change, or that change would overwrite the
   * earlier edit.
   */
  @Composable
  operator fun invoke() {
        if (systemsOn) {
          // A new medical system clears the chosen specialty.
          SheetChoice(title = tr("Medical system", "চিকিৎসা পদ্ধতি"), options = Practice.SYSTEM_LIST, selected = filter.system, label = { Practice.systemLabel(it) }, any = tr("All", "সব"), testTag = "system", onSelect = { setFilter(filter.copy(system = it, specialty = null)) })
        }
        // Picking a day clears a specific picked date.
        SheetChoice(title = tr("Day", "দিন"), options = listOf("today", "tomorrow"), selected = if (filter.date != null) "date" else filter.day, label = dayLabel, any = tr("Any day", "যেকোনো দিন"), testTag = "day", extra = { ProviderListDateSection(filter, pickDateState).Content() }, onSelect = { setFilter(filter.copy(day = it, date = null)) })
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
          SheetSwitch(label = tr("In chamber now", "এখন চেম্বারে"), checked = filter.openNow, testTag = "sw_open_now", subline = tr("Sitting at the chamber right now", "এই মুহূর্তে চেম্বারে বসে আছেন"), onChange = { setFilter(filter.copy(openNow = it)) })
          if (onlineFilter) SheetSwitch(label = tr("Online (video)", "অনলাইন (ভিডিও)"), checked = filter.online, testTag = "sw_online", subline = tr("See a doctor by video call from anywhere", "যেকোনো জায়গা থেকে ভিডিও কলে ডাক্তার দেখান"), onChange = { setFilter(filter.copy(online = it)) })
          if (homeFilter) SheetSwitch(label = tr("Home visit", "বাসায় যান"), checked = filter.homeVisit, testTag = "sw_home_visit", onChange = { setFilter(filter.copy(homeVisit = it)) })
        }
        // Loaded facets take priority, with each facet pair's first element turned into a code
        // string. When facets are null, the static list for type is used. For example, with no
        // facets and systemsOn false, the list is Specialties.of(type, null).
        val specialties = facetsState.value?.specialties?.map { it.first.toString() } ?: Specialties.of(type, if (systemsOn) filter.system else null)
        SheetSection(title = tr("Specialty", "বিশেষজ্ঞতা")) {
          // The chips object is built and invoked at once. Tapping the already selected chip sends
          // null, which clears the specialty.
          SheetChips { SpecialtyChoiceChips(specialties, filter.specialty) { setFilter(filter.copy(specialty = it)) }() }
        }
        if (feeScale != null) {
          // Min and max are written in one copy, so a range change never leaves half of the old
          // range behind.
          FeeRangeSection(title = tr("Fee", "ফি"), scale = feeScale, minFee = filter.minFee, maxFee = filter.maxFee, onChange = { min, max -> setFilter(filter.copy(minFee = min, maxFee = max)) })
        }
        // A gender that is already set keeps this section visible even when the facets do not
        // offer gender. For example, with facets null and gender "female", it still shows so the
        // choice can be cleared.
        if (facetsState.value?.gender == true || filter.gender != null) {
          // If practWord is null, the title falls back to the translated word for doctor.
          SheetChoice(title = practWord ?: tr("Doctor", "ডাক্তার"), options = listOf("female", "male"), selected = filter.gender, label = genderLabel, any = tr("Any", "যেকোনো"), testTag = "gender", onSelect = { setFilter(filter.copy(gender = it)) })
        }
        SheetSection(title = tr("Hospital / chamber", "হাসপাতাল / চেম্বার")) {
          // The hospital section gets setFilter directly, so it writes its own fields into the
          // filter.
          ProviderListHospitalSection(filter, setFilter, pickHospitalState).Content()
        }
  }
}
