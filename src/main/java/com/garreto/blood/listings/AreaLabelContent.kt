/*
 * Renders one area row whose label is the most specific known name and whose subtitle names the
 * area's level and its parent areas. The indexed item is read as a district, upazila id and union
 * id triple. The row is never marked selected, and its click goes through a remembered
 * AreaLabelClick.
 */
package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Areas

internal class AreaLabelContent(
    private val items: List<Any?>,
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

    val union = Areas.union(uni)
    // Falls back from union to upazila to district label, so an unknown union id still shows its
    // upazila's name.
    val s = union?.label ?: Areas.upazila(upaz)?.label ?: Districts.label(d)
    val s2: String

    // With a union id, the subtitle lists the upazila and district, skipping any null label; an
    // unknown upazila id leaves only the district.
    if (uni != null) {
      s2 = "${tr("Union", "\u0987\u0989\u09a8\u09bf\u09af\u09bc\u09a8")} · ${
        arrayOf(
          Areas.upazila(upaz)?.label,
          Districts.label(d),
        ).filterNotNull().joinToString(", ")
      }"
    } else {
      // Without a union id, an upazila id adds the district name, and neither gives the bare level
      // name.
      s2 = if (upaz != null) {
        "${tr("Upazila", "উপজেলা")} · ${Districts.label(d)}"
      } else {
        tr("District", "জেলা")
      }
    }

    val onClick = remember(context, onNearMe, onChange, showUnion, onDismiss, d, upaz, uni) {
      AreaLabelClick(d, upaz, uni, context, onNearMe, onChange, showUnion, onDismiss)
    }
    AreaRow(
      icon = R.drawable.ic_location_on,
      label = s,
      sub = s2,
      selected = false,
      onClick = onClick,
    )
  }
}
