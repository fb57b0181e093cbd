/*
 * Composes one named part of the business info area of the ambulance page: preview, verify or
 * reviews. Nothing is drawn while the business record is null, or for an unknown part name. The verify branch gets a callback that is remembered once in this
 * composition slot and built from the shared refresh state. refreshAction stores back one more
 * than the refresh value it reads.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.info.PreviewPart
import com.garreto.blood.work.info.ReviewsPart
import com.garreto.blood.work.info.VerifyPart

internal class MyAmbulancePage5(
  private val myBiz: MyBiz?,
  private val refresh: MutableIntState
) {
  @Composable
  operator fun invoke(scope: ColumnScope, part: String, navigate: (String) -> Unit) {
      // A null business record emits no parts, so the column stays empty.
      if (myBiz != null) {
        when (part) {
          "preview" -> PreviewPart(myBiz)

          "verify" -> {
            // The handler is built once and never invalidated, so VerifyPart receives the same
            // callback instance on every pass.
            val onChanged = remember { { refreshAction(refresh) } }
            VerifyPart(myBiz, onChanged)
          }

          "reviews" -> ReviewsPart("ambulance")

          else -> {}
        }
      }
  }

  companion object {
    fun refreshAction(refresh: MutableIntState) {
      refresh.intValue = refresh.intValue + 1
    }
  }
}
