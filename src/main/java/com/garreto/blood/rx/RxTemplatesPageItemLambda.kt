package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp

import com.garreto.blood.account.DTOutline
import com.garreto.blood.core.ui.CommonKt
import com.garreto.blood.doctor.Practice

internal class RxTemplatesPageItemLambda(
  private val cs: ColorScheme,
  private val mode: Practice.RxMode,
  private val listDelegate: MutableState<RxTplList?>,
  private val loadErrDelegate: MutableState<String?>,
  private val reloadDelegate: MutableIntState,
  private val errorMsgDelegate: MutableState<String?>,
  private val infoMsgDelegate: MutableState<String?>
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
    // Nothing changed and the composer may skip this group
    if ((changed and 0x11) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    val list = RxTemplatesKt.rxTemplatesList(this.listDelegate)
    // There are three states: loading (no list and no error), load failed (no list, error set),
    // and loaded. The loading state draws the placeholder group.
    if (list == null && RxTemplatesKt.rxTemplatesLoadErr(this.loadErrDelegate) == null) {
      val impl = composer as ComposerImpl
      DTOutline.runGroup(impl, 241671604, impl, 0, false)
    } else if (list == null) {
      composer.startReplaceGroup(241672972)
      val loadErr = RxTemplatesKt.rxTemplatesLoadErr(this.loadErrDelegate)
      composer.startReplaceGroup(241673684)
      val reload = this.reloadDelegate
      // The retry lambda is remembered once for this slot, so it keeps the first captured
      // reloadDelegate even if a later call passes another.
      var remembered = composer.rememberedValue()
      if (remembered === Composer.Empty) {
        // Retry increments the reload count rather than setting it, e.g. 2 becomes 3, so every tap
        // changes the value.
        remembered = { incrementReload(reload) }
        composer.updateRememberedValue(remembered)
      }
      @Suppress("UNCHECKED_CAST")
      val retry = remembered as () -> Unit
      composer.endReplaceGroup()
      CommonKt.LoadFailedRow(loadErr, retry, null, composer, 48, 4)
      composer.endReplaceGroup()
    } else {
      // An empty loaded list shows the empty message instead of the intro with its count and max.
      if (list.items.isEmpty()) {
        composer.startReplaceGroup(-1097996074)
        val text = RxTplText.empty()
        TextKt.Text(text, Modifier.testTag("tpl_empty"), this.cs.onSurfaceVariant, 13.sp, null, null, null, 0L, null, null, 21.sp, 0, false, 0, 0, null, null, composer, 3120, 6, 130032)
        composer.endReplaceGroup()
      } else {
        composer.startReplaceGroup(-1097839431)
        val text = RxTplText.pageIntro(this.mode, list.items.size, list.max)
        TextKt.Text(text, Modifier.testTag("tpl_intro"), this.cs.onSurfaceVariant, 13.sp, null, null, null, 0L, null, null, 21.sp, 0, false, 0, 0, null, null, composer, 3120, 6, 130032)
        composer.endReplaceGroup()
      }
    }
    // The error and info texts are drawn in every state, including loading and load failure.
    CommonKt.ErrorText(RxTemplatesKt.rxTemplatesError(this.errorMsgDelegate), composer, 0)
    CommonKt.InfoText(RxTemplatesKt.rxTemplatesInfo(this.infoMsgDelegate), composer, 0)
  }

  companion object {
    private fun incrementReload(reload: MutableIntState) {
      RxTemplatesKt.setRxTemplatesReloadCount(reload, RxTemplatesKt.rxTemplatesReloadCount(reload) + 1)
    }
  }
}
