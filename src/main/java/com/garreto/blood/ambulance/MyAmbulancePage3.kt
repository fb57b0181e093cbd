/*
 * Composes the column content of the ambulance page: a note whose two strings are passed through
 * tr, then MyAmbulancesSection for the profile. The section receives the value read from the
 * shared refresh state and a callback remembered in this composition slot. refreshAction reads
 * that same state and stores back one more than it read.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote

internal class MyAmbulancePage3(
  private val p: Profile,
  private val refresh: MutableIntState
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
      SmallNote(tr("Calls come once a vehicle is approved.",
          "অনুমোদন হলে ডাক আসবে।"))
      val key = refresh.intValue
      // The handler is created only on first composition and nothing invalidates it, so the
      // section gets the same callback instance on every recomposition.
      val onChanged = remember { { refreshAction(refresh) } }
      MyAmbulancesSection(p, key, onChanged = onChanged)
  }

  companion object {
    fun refreshAction(refresh: MutableIntState) {
      refresh.intValue = refresh.intValue + 1
    }
  }
}
