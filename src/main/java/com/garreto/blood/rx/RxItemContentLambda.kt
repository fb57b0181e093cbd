/*
 * Bundles an Rx, a click action and the captured changed and defaultMask ints into one Function2,
 * so one class can stand for several composable lambdas. When invoked, it forwards these values
 * with the Composer and flags to the content function that classId picks.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Dispatches to one of the captured Rx composable lambdas selected by classId
class RxItemContentLambda(
  val rx: Rx,
  val action: () -> Unit,
  val changed: Int,
  val defaultMask: Int,
  val classId: Int
) : Function2<Composer, Int, Any?> {
  override fun invoke(composer: Composer, flags: Int): Any? {
    // classId 0 renders rxCardContent and 1 renders rxRowContent. Every other value, including
    // negatives, falls through to rxSummaryContent.
    when (this.classId) {
      0 ->
        return RxTemplatesKt.rxCardContent(
          this.rx,
          this.action,
          this.changed,
          this.defaultMask,
          composer,
          flags
        )
      1 ->
        return RxTemplatesKt.rxRowContent(
          this.rx,
          this.action,
          this.changed,
          this.defaultMask,
          composer,
          flags
        )
      else ->
        return RxTemplatesKt.rxSummaryContent(
          this.rx,
          this.action,
          this.changed,
          this.defaultMask,
          composer,
          flags
        )
    }
  }
}
