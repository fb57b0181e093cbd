/*
 * Picks the empty-state message and action for the ambulance list, checking cases in a fixed
 * order: no area chosen, then active filters, then all ambulances busy, then none listed. Each
 * case except the filter one gives ListingEmpty a remembered callback that sets showArea to true,
 * which opens the area picker. The filter case passes the caller's clear lambda instead.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.listings.ListingEmpty
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.ListingType

// Empty state of the ambulance list; shows nothing while the load has failed.
@Composable
internal fun AmbulanceFinderEmptyContent(
  filtered: Boolean,
  clear: () -> Unit,
  busyCount: Int,
  loadFailed: MutableState<Boolean>,
  district: MutableState<String?>,
  showArea: MutableState<Boolean>,
) {
  if (loadFailed.value) return
  // Order decides the winner: with no district and filtered true, the choose-area line shows, and
  // busyCount counts only when neither applies.
  when {
    district.value == null -> ListingEmpty(ListingText.chooseAreaLine(), ListingText.chooseArea(), remember { { ambulanceFinderEmptyShowArea(showArea) } }, R.drawable.ic_ambulance)
    filtered -> ListingEmpty(ListingText.noMatch(), ListingText.clear(), clear)
    busyCount > 0 -> ListingEmpty(tr("All ambulances here are on a trip now", "এই এলাকার সব অ্যাম্বুলেন্স এখন ট্রিপে আছে"), ListingText.changeArea(), remember { { ambulanceFinderBusyShowArea(showArea) } }, R.drawable.ic_ambulance)
    else -> ListingEmpty(ListingText.emptyLine(ListingType.AMBULANCE), ListingText.changeArea(), remember { { ambulanceFinderIdleShowArea(showArea) } }, R.drawable.ic_ambulance)
  }
}

/**
 * Sets the shared flag that opens the area picker; the busy and idle variants below do the same.
 */
private fun ambulanceFinderEmptyShowArea(showArea: MutableState<Boolean>) { showArea.value = true }

private fun ambulanceFinderBusyShowArea(showArea: MutableState<Boolean>) { showArea.value = true }

private fun ambulanceFinderIdleShowArea(showArea: MutableState<Boolean>) { showArea.value = true }
