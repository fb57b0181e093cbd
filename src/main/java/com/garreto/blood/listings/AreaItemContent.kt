/*
 * Renders one area entry of a lazy list. The item at the given index is read as a triple of
 * district, upazila id and union id, and areaText turns it into the label. AreaRow gets that
 * label, a selected flag and a remembered AreaLabelClick.
 */
package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garreto.blood.R

internal class AreaItemContent(
      private val items: List<Any?>,
  private val nearMe: Boolean?,
private val district: String?,
  private val upazilaId: Int?,
  private val unionId: Int?,

  private val context: Context,
      private val onNearMe: (Boolean) -> Unit,
    private val onChange: (String?, Int?, Int?) -> Unit,
    private val showUnion: Boolean,
  private val onDismiss: () -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    @Suppress("UNCHECKED_CAST")
    val triple = items[index] as Triple<String, Int?, Int?>
    val d = triple.first
    val upaz = triple.second
    val uni = triple.third
    val icon = R.drawable.ic_history
    val s = areaText(d, upaz, uni)
    // Marked selected only when near-me is false or null and all three parts equal the current
    // choice, so null upazila and union match a district-only choice.
    val selected = nearMe != true && d == district && upaz == upazilaId && uni == unionId
    val onClick = remember(context, onNearMe, onChange, showUnion, onDismiss, d, upaz, uni) {
      AreaLabelClick(d, upaz, uni, context, onNearMe, onChange, showUnion, onDismiss)
    }
    AreaRow(
      icon = icon,
      label = s,
      sub = null,
      selected = selected,
      onClick = onClick,
    )
  }
}
