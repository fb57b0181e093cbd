package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.garreto.blood.R

/**
 * Draws one history row from a Triple of district, upazila id and union id.
 */
internal class AreaItemContent(
      private val items: List<Any?>,
  private val nearMe: Boolean?,
private val district: String,
  private val upazilaId: Int?,
  private val unionId: Int?,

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
    // Bits 2 and 4 mean the scope is unchanged or changed. They are probed only when the caller
    // left them unset.
    if ((changed and 6) == 0) { dirty = dirty or if (composer.changed(scope)) 4 else 2 }
    if ((changed and 0x30) == 0) {
      // Bits 16 and 32 mean the same for the index.
      dirty = dirty or if (composer.changed(index)) 32 else 16
    }
    // Skips recomposition when neither the scope nor the index changed.
    if ((dirty and 0x93) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    @Suppress("UNCHECKED_CAST")
    val triple = items[index] as Triple<String, Int?, Int?>
    composer.startReplaceGroup(-2081807847)
    val d = triple.first
    val upaz = triple.second
    val uni = triple.third
    val icon = R.drawable.ic_history
    val s = areaText(d, upaz, uni)
    // Checked only when district, upazila and union all equal the current selection and near-me is
    // not true. Two nulls count as equal.
    val z = nearMe != true && d == district && upaz == upazilaId && uni == unionId

    composer.startReplaceGroup(2011058703)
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
      // Tapping reapplies this entry's exact district, upazila and union.
      val click = AreaItemClick(
        d, upaz, uni,
        context, onNearMe, onChange, showUnion, onDismiss,
      )
      composer.updateRememberedValue(click)
      remembered = click
    }
    @Suppress("UNCHECKED_CAST")
    val onClick = remembered as () -> Unit
    composer.endReplaceGroup()

    AreaRow(
      icon = icon,
      label = s,
      sub = null,
      checked = z,
      onClick = onClick,
      composer,
      384,
    )
    // Closes the group opened before the item was read.
    composer.endReplaceGroup()
  }
}
