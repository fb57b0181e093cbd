/*
 * Packs a title, a subtitle, a flag and two callbacks into one Function2 that Compose can call
 * with a Composer and flags. invoke passes everything unchanged to a textPairContent chosen by
 * classId.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

import com.garreto.blood.blood.MyRequestUiKt

// Dispatches to one of the captured composable lambdas selected by classId
class RxTextPairLambda(
  val title: String,
  val subtitle: String,
  val flag: Boolean,
  val action: () -> Unit,
  val secondaryAction: () -> Unit,
  val changed: Int,
  val classId: Int
) : Function2<Composer, Int, Any?> {
  override fun invoke(composer: Composer, flags: Int): Any? {
    // Only classId 0 reaches the RxTemplatesKt version, and every other id renders
    // MyRequestUiKt's. Both take the same argument list.
    when (this.classId) {
      0 ->
        return RxTemplatesKt.textPairContent(
          this.title,
          this.subtitle,
          this.flag,
          this.action,
          this.secondaryAction,
          this.changed,
          composer,
          flags
        )
      else ->
        return MyRequestUiKt.textPairContent(
          this.title,
          this.subtitle,
          this.flag,
          this.action,
          this.secondaryAction,
          this.changed,
          composer,
          flags
        )
    }
  }
}
