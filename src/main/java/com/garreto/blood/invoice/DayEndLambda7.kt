/*
 * Stores a fixed set of arguments and, when invoked with a Composer and an Int, forwards them with
 * those two values to one target chosen by classId: 0 goes to dayEndLambda7, 1 to
 * shopAccountsLambda, and any other value to printerSetupLambda. Every field is set once at
 * construction, so each invoke replays the same stored arguments and only the Composer and Int
 * differ.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.Composer
import com.garreto.blood.shop.accounts.shopAccountsLambda
import com.garreto.blood.shop.print.printerSetupLambda

/** Restart callback shared by several composables; [classId] selects which one is recomposed. */
class DayEndLambda7 : Function2<Any?, Any?, Any?> {
  val classId: Int
  val text: String
  val number: Int
  val value: Any?
  val flag: Boolean
  val secondText: String
  val function: Function<*>
  val changed: Int
  val defaults: Int

  /**
   * This constructor suits the targets that take an Int? value and a three-argument function, and
   * it stores classId as given.
   */
  constructor(
    text: String,
    number: Int,
    value: Int?,
    flag: Boolean,
    secondText: String,
    function: Function3<*, *, *, *>,
    changed: Int,
    defaults: Int,
    classId: Int,
  ) {
    this.classId = classId
    this.text = text
    this.number = number
    this.value = value
    this.flag = flag
    this.secondText = secondText
    this.function = function
    this.changed = changed
    this.defaults = defaults
  }

  /**
   * classId is fixed at 2, so these instances always take the else branch in invoke, where value
   * is cast back to String? and function to Function0, matching this constructor's parameter
   * types.
   */
  constructor(
    text: String,
    secondText: String,
    number: Int,
    value: String?,
    flag: Boolean,
    function: Function0<Unit>,
    changed: Int,
    defaults: Int,
  ) {
    this.classId = 2
    this.text = text
    this.secondText = secondText
    this.number = number
    this.value = value
    this.flag = flag
    this.function = function
    this.changed = changed
    this.defaults = defaults
  }

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p0: Any?, p1: Any?): Any? {
    // These casts throw ClassCastException unless the caller passes a Composer and then an Int.
    val p0Casted = p0 as Composer
    val p1Casted = p1 as Int
    when (classId) {
      // value and function are held as Any? and Function<*>, so each branch casts them back to the
      // types its target takes.
      0 -> return dayEndLambda7(text, number, value as Int?, flag, secondText, function as Function3<Any?, Any?, Any?, Any?>, changed, defaults, p0Casted, p1Casted)
      1 -> return shopAccountsLambda(text, number, value as Int?, flag, secondText, function as Function3<Any?, Any?, Any?, Any?>, changed, defaults, p0Casted, p1Casted)
      else -> return printerSetupLambda(text, secondText, number, value as String?, flag, function as Function0<Unit>, changed, defaults, p0Casted, p1Casted)
    }
  }
}
