/*
 * Renders one ambulance list row as a ListingCard. It builds open, call and report action objects
 * for the ambulance at index and passes them to ambulanceCard. These actions write into
 * MutableState holders shared with the screen (openAmb, called, activeReq, reporting), which is
 * how a tap reaches screen state.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garreto.blood.listings.LISTING_GUTTER
import com.garreto.blood.listings.ListingCard
import com.garreto.blood.listings.ambulanceCard
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.AmbulanceFinderItemContent(
  items: List<Ambulance>,
  scope: CoroutineScope,
  context: Context,
  openAmb: MutableState<Ambulance?>,
  called: MutableState<Boolean>,
  activeReq: MutableState<String?>,
  reporting: MutableState<Ambulance?>,
  index: Int,
) {
  // index must lie within items, or this throws IndexOutOfBoundsException.
  val ambulance = items[index]
  // Keyed on ambulance, so a new action is built only when this row shows a different ambulance;
  // the call action also rebuilds on a new scope or context.
  val onOpen = remember(ambulance) { OpenAmbulanceAction(ambulance, openAmb) }
  val onCall = remember(scope, context, ambulance) { AmbulanceCallAction(ambulance, scope, context, called, activeReq) }
  val onReport = remember(ambulance) { AmbulanceReportAction(ambulance, reporting) }
  ListingCard(ambulanceCard(ambulance, onOpen, onCall, onReport), modifier = Modifier.padding(horizontal = LISTING_GUTTER))
}
