/*
 * classId 0 to 3 pick the pay info, amount, status and note lines. Any other value falls back to
 * restartInfoPart. Each branch gets the strings and i unchanged.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.work.info.restartInfoPart

// Recomposition restart lambdas for composables taking three strings, selected by classId.
class PayBusinessLambda39(val i: Int, val classId: Int, val s: String, val s1: String, val s2: String) : Function2<Composer?, Int, Unit> { override fun invoke(p0: Composer?, p1: Int) = when (classId) {
  0 -> restartPayInfoLine(s, s1, s2, i, p0, p1)
  1 -> restartPayAmountLine(s, s1, s2, i, p0, p1)
  2 -> restartPayStatusLine(s, s1, s2, i, p0, p1)
  3 -> restartPayNoteLine(s, s1, s2, i, p0, p1)
  else -> restartInfoPart(s, s1, s2, i, p0, p1)
}
}
