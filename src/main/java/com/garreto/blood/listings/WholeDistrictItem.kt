package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
    private val onChange: (String?, Int?, Int?) -> Unit,
    private val showUnion: Boolean,
    private val onDismiss: () -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    val s = "${tr("Whole district", "পুরো জেলা")} · ${Districts.label(d)}"
    // Checked only when near-me is not true and no upazila is chosen. A null nearMe counts as off.
    val selected = nearMe != true && upazilaId == null
    // The click lambda is rebuilt when any captured value changes, so it never acts on a stale
    // district or callback. Null upazila and union clear both, so picking the whole district drops
    // any narrower choice.
    val onClick = remember(context, onNearMe, onChange, showUnion, onDismiss, d) {
      { areaSheetPick(context, onNearMe, onChange, showUnion, onDismiss, d, null, null) }
    }
    AreaRow(
      icon = R.drawable.ic_location_on,
      label = s,
      sub = null,
      selected = selected,
      onClick = onClick,
    )
  }
}
