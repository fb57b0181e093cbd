package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.garreto.blood.R
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Areas

/**
 * Draws one area result, labelled with its most specific known name and a subtitle naming its
 * level.
 */
internal class AreaLabelContent(
    private val items: List<Any?>,
  private val context: Context,
    private val onNearMe: (Boolean) -> Unit,
    private val onChange: (String, Int?, Int?) -> Unit,
    private val showUnion: Boolean,

  private val onDismiss: () -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
override fun invoke(

  scope: LazyItemScope,
              index: Int,

  composer: Composer,
              changed: Int,
) {
    var dirty = changed
    if ((changed and 6) == 0) {
      dirty = dirty or if (composer.changed(scope)) 4 else 2
    }
    if ((changed and 0x30) == 0) {
      dirty = dirty or if (composer.changed(index)) 32 else 16
    }
    // Skips recomposition when neither the scope nor the index changed.
    if ((dirty and 0x93) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    @Suppress("UNCHECKED_CAST")
    val triple = items[index] as Triple<String, Int?, Int?>
    composer.startReplaceGroup(-2080493881)
    val d = triple.first
    val upaz = triple.second
    val uni = triple.third

    val union = Areas.union(uni)
    // The label falls back from union to upazila to district when an id is null or has no match.
    val s = union?.label ?: Areas.upazila(upaz)?.label ?: Districts.label(d)
    val s2: String

    // Example subtitles: a union gives "Union · upazila, district", an upazila gives "Upazila ·
    // district", and a bare district gives "District".
    if (uni != null) {
      // An unknown upazila label is dropped, leaving only the district after the dot.
      s2 = "${tr("Union", "\u0987\u0989\u09a8\u09bf\u09af\u09bc\u09a8")} · ${
        arrayOf(
          Areas.upazila(upaz)?.label,
          Districts.label(d),
        ).filterNotNull().joinToString(", ")
      }"
    } else {
      s2 = if (upaz != null) {
        "${tr("Upazila", "উপজেলা")} · ${Districts.label(d)}"
      } else {
        tr("District", "জেলা")
      }
    }

    composer.startReplaceGroup(2011114543)
    val invalid = composer.changedInstance(context)
      .or(composer.changed(onNearMe))
      .or(composer.changed(onChange))
      .or(composer.changed(showUnion))
      .or(composer.changed(onDismiss))
      .or(composer.changed(d))
      .or(composer.changed(upaz))
      .or(composer.changed(uni))
    var remembered = composer.rememberedValue()
    if (invalid || remembered == Composer.Empty) {
      val click = AreaLabelClick(d, upaz, uni, context, onNearMe, onChange, showUnion, onDismiss)
      composer.updateRememberedValue(click)
      remembered = click
    }
    @Suppress("UNCHECKED_CAST")
    val onClick = remembered as () -> Unit
    composer.endReplaceGroup()
    // Result rows are never shown as checked, unlike history and whole-district rows.
    AreaRow(
      icon = R.drawable.ic_location_on,
      label = s,
      sub = s2,
      checked = false,
      onClick = onClick,
      composer,
      3072,
    )
    composer.endReplaceGroup()
  }
}
