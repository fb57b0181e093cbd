/*
 * Composes the column content of the ambulance page: a note whose two strings are passed through
 * tr, then MyAmbulancesSection for the profile. The section receives the value read from the
 * shared refresh state and a callback remembered in this composition slot. refreshAction reads
 * that same state and stores back one more than it read.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState

import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote

internal class MyAmbulancePage3(
  private val `$p`: Profile,
  private val `$refresh`: MutableIntState
) : Function3<ColumnScope, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
    if (changed and 17 != 16 || !composer.skipping) {
      SmallNote(tr("Calls come once a vehicle is approved.",
          "অনুমোদন হলে ডাক আসবে।"), composer, 0)
      val key = myAmbulancePageRefresh(`$refresh`)
      composer.startReplaceGroup(1018258120)
      val safe = `$refresh`
      var it = composer.rememberedValue()
      // The handler is created only on first composition and nothing invalidates it, so the
      // section gets the same callback instance on every recomposition.
      if (it == Composer.Empty) {
        it = AmbDriverLambda2(7, safe)
        composer.updateRememberedValue(it)
      }
      composer.endReplaceGroup()
      MyAmbulancesSection(
        `$p`,
        key,
        null,
        null,
        it as () -> Unit,
        composer,
        24576,
        12
      )
    } else {
      composer.skipToGroupEnd()
    }
  }

  companion object {
    fun refreshAction(refresh: MutableIntState) {
      setMyAmbulancePageRefresh(refresh, myAmbulancePageRefresh(refresh) + 1)
    }
  }
}
