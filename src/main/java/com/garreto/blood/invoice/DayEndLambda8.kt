/*
 * Stores two texts, an action and a changed value, and when invoked with a Composer and an Int
 * forwards all of them to one of four functions chosen by classId: 0 is dayEndContentLambda, 1 is
 * careAccessLambda, 2 is areaPickerLambda, and any other value is offlineDevicesLambda.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.Composer
import com.garreto.blood.account.careAccessLambda
import com.garreto.blood.core.ui.areaPickerLambda
import com.garreto.blood.shop.offline.offlineDevicesLambda

/** Restart callback shared by several composables; [classId] selects which one is recomposed. */
class DayEndLambda8 : Function2<Any?, Any?, Any?> {
  val classId: Int
  val text: String
  val secondText: String
  val action: Function0<Unit>
  val changed: Int

  constructor(
    changed: Int,
    text: String,
    secondText: String,
    action: Function0<Unit>,
    classId: Int,
  ) {
    this.classId = classId
    this.text = text
    this.secondText = secondText
    this.action = action
    this.changed = changed
  }

  override fun invoke(p0: Any?, p1: Any?): Any? {
    // A first argument that is not a Composer, or a second that is not an Int, throws
    // ClassCastException here before any dispatch.
    val p0Casted = p0 as Composer
    val p1Casted = p1 as Int
    when (classId) {
      0 -> return dayEndContentLambda(text, secondText, action, changed, p0Casted, p1Casted)
      1 -> return careAccessLambda(text, secondText, action, changed, p0Casted, p1Casted)
      2 -> return areaPickerLambda(text, secondText, action, changed, p0Casted, p1Casted)
      else -> return offlineDevicesLambda(text, secondText, action, changed, p0Casted, p1Casted)
    }
  }
}
