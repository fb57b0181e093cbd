package com.garreto.blood.pay

import com.garreto.blood.blood.orgMembersFlagState
import com.garreto.blood.doctor.homeBookFlagState
import com.garreto.blood.doctor.packages.packageTypesFlagState

// Builds an initial value from a captured flag; the target depends on classId.
class PayBusinessLambda59(val flag: Boolean, val classId: Int) : Function0<Any?> { override fun invoke(): Any? = when (classId) {
  // Only flag is captured. classId 0 to 2 pick a named builder, and any other value builds
  // packageTypesFlagState.
  0 -> payFlagState(flag)
  1 -> orgMembersFlagState(flag)
  2 -> homeBookFlagState(flag)
  else -> packageTypesFlagState(flag)
}
}
