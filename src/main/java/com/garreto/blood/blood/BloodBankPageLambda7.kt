/*
 * Packs two unrelated callbacks into one class: each public constructor fixes classId and fills
 * the shared slots, and invoke casts them back by classId.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.doctor.Hospital

/** Shared one-argument callback: class 0 takes a String for a bank, class 1 a picked Hospital. */
class BloodBankPageLambda7 private constructor(
  val classId: Int,
  val first: Any?,
  val second: Any?,
  val state: MutableState<*>,
  val otherState: MutableState<*>,
) : (Any?) -> Any? {
  /**
   * Class 0: first is the text, second the bank.
   */
  constructor(text: String, bank: BloodBank, state: MutableState<*>, otherState: MutableState<*>) :
    this(0, text, bank, state, otherState)

  /**
   * Class 1 stores thirdState in second, not in a state slot.
   */
  constructor(context: Context, state: MutableState<*>, otherState: MutableState<*>, thirdState: MutableState<*>) :
    this(1, context, thirdState, state, otherState)

  override fun invoke(arg: Any?): Any? =
    when (classId) {
      0 -> bloodBankPageOnText(first as String, second as BloodBank, state, otherState, arg as String)
      else -> newRequestScreenOnHospital(first as Context, state, otherState, second as MutableState<*>, arg as Hospital)
    }
}
