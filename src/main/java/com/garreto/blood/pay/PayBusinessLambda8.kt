/*
 * The private constructor stores eight shared slots. Each public constructor maps its own
 * parameters into them, and invoke casts the slots back in the order its case expects.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.doctor.packages.restartPackageAction
import com.garreto.blood.invoice.restartReceiptLine
import com.garreto.blood.rx.restartLabReportHeader

// Recomposition restart lambdas; each constructor fills the shared slots for its own case.
class PayBusinessLambda8 private constructor(val classId: Int, val arg: Any?, val flag: Boolean, val arg2: Any?, val flag2: Boolean, val arg3: Any?, val changed: Int, val defaults: Int) : Function2<Composer?, Int, Unit> {
  /**
   * Fixes classId 0 for the pay request card. The two functions go to arg2 and arg3.
   */
  constructor(request: PayRequest, z: Boolean, function: Function0<Unit>, z1: Boolean, function1: Function1<Any?, Unit>, i: Int, i1: Int) : this(0, request, z, function, z1, function1, i, i1)

  /**
   * classId is taken from i2, so the caller chooses between package action (1) and receipt line
   * (2). o lands in arg2 and modifier in arg3.
   */
  constructor(s: String, o: Any?, modifier: Modifier, z: Boolean, z1: Boolean, i: Int, i1: Int, i2: Int) : this(i2, s, z, o, z1, modifier, i, i1)

  /**
   * Fixes classId 3. The flags fill flag and flag2, and the two functions fill arg2 and arg3.
   */
  constructor(s: String, z: Boolean, z1: Boolean, function: Function0<Unit>, function1: Function0<Unit>, i: Int, i1: Int) : this(3, s, z, function, z1, function1, i, i1)

  override fun invoke(p0: Composer?, p1: Int) = when (classId) {
  0 -> restartPayRequestCard(arg as PayRequest, flag, arg2 as Function0<Unit>, flag2, arg3 as Function1<Any?, Unit>, changed, defaults, p0, p1)
  1 -> restartPackageAction(arg as String, arg2 as Function0<Unit>, arg3 as Modifier, flag, flag2, changed, defaults, p0, p1)
  // Here arg2 is the o passed to the second constructor, read as a String.
  2 -> restartReceiptLine(arg as String, arg2 as String, arg3 as Modifier, flag, flag2, changed, defaults, p0, p1)
  else -> restartLabReportHeader(arg as String, flag, flag2, arg2 as Function0<Unit>, arg3 as Function0<Unit>, changed, defaults, p0, p1)
}
}
