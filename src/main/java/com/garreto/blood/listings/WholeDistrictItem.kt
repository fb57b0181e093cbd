package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.garreto.blood.R
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr

// "Whole district" row: picks the district alone, clearing the upazila and union.
// It shows as checked while neither "near me" nor an upazila is selected.
internal class WholeDistrictItem(
    private val d: String,
    private val nearMe: Boolean?,
    private val upazilaId: Int?,
    private val context: Context,
    private val onNearMe: (Boolean) -> Unit,
    private val onChange: (String, Int?, Int?) -> Unit,
    private val showUnion: Boolean,
    private val onDismiss: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  /**
   * Skips only when the caller marks the parameters unchanged and the composer allows skipping.
   */
  override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
    if ((changed and 0x11) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    val s = "${tr("Whole district", "পুরো জেলা")} · ${Districts.label(d)}"
    // Checked only when near-me is not true and no upazila is chosen. A null nearMe counts as off.
    val z = nearMe != true && upazilaId == null
    composer.startReplaceGroup(1185709364)
    // The click lambda is rebuilt when any captured value changes, so it never acts on a stale
    // district or callback.
    val invalid = composer.changedInstance(context)
      .or(composer.changed(onNearMe))
      .or(composer.changed(onChange))
      .or(composer.changed(showUnion))
      .or(composer.changed(onDismiss))
      .or(composer.changed(d))
    var remembered = composer.rememberedValue()
    if (invalid || remembered == Composer.Empty) {
      // Null upazila and union clear both, so picking the whole district drops any narrower
      // choice.
      val click = { AreaSheetPick(context, onNearMe, onChange, showUnion, onDismiss, d, null, null) }
      composer.updateRememberedValue(click)
      remembered = click
    }
    @Suppress("UNCHECKED_CAST")
    val onClick = remembered as () -> Unit
    composer.endReplaceGroup()
    AreaRow(
      icon = R.drawable.ic_location_on,
      label = s,
      sub = null,
      checked = z,
      onClick = onClick,
      composer,
      384,
    )
  }
}
