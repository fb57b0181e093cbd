/*
 * Composes one named part of the business info area of the ambulance page: preview, verify or
 * reviews. Nothing is drawn while the business record is null, and an unknown part name produces
 * only an empty group. The verify branch gets a callback that is remembered once in this
 * composition slot and built from the shared refresh state. refreshAction stores back one more
 * than the refresh value it reads.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState

import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.info.PreviewPart
import com.garreto.blood.work.info.ReviewsPart
import com.garreto.blood.work.info.VerifyPart

internal class MyAmbulancePage5(
  private val `$myBiz`: MyBiz?,
  private val `$refresh`: MutableIntState
) : Function5<ColumnScope, String, Function1<*, *>, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: ColumnScope, part: String, navigate: Function1<*, *>, composer: Composer, changed: Int) {
    var `$dirtyHelper` = changed
    // This is the same skip test as on the other part pages: the change bit for part is filled in
    // only when the caller left it unknown.
    if (`$dirtyHelper` and 48 == 0) {
      `$dirtyHelper` = `$dirtyHelper` or if (composer.changed(part)) 32 else 16
    }
    if (`$dirtyHelper` and 1041 != 1040 || !composer.skipping) {
      // A null business record still runs this block but emits no parts, so the column stays
      // empty.
      if (`$myBiz` != null) {
        when (part) {
          "preview" -> {
            composer.startReplaceGroup(1018287211)
            PreviewPart(
              `$myBiz`,
              null,
              null,
              null,
              composer,
              0,
              14
            )
            composer.endReplaceGroup()
          }

          "verify" -> {
            composer.startReplaceGroup(1018285305)
            val safe = `$refresh`
            composer.startReplaceGroup(1018285800)
            var it_p = composer.rememberedValue()
            // The handler is built once and never invalidated, so VerifyPart receives the same
            // callback instance on every pass.
            if (it_p == Composer.Empty) {
              it_p = AmbDriverLambda2(9, safe)
              composer.updateRememberedValue(it_p)
            }
            composer.endReplaceGroup()
            VerifyPart(
              `$myBiz`,
              it_p as () -> Unit,
              null,
              composer,
              48,
              4
            )
            composer.endReplaceGroup()
          }

          "reviews" -> {
            composer.startReplaceGroup(1018288700)
            ReviewsPart("ambulance", null, null, composer, 6, 6)
            composer.endReplaceGroup()
          }

          else -> {
            composer.startReplaceGroup(1502224231)
            composer.endReplaceGroup()
          }
        }
      }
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
