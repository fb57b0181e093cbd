package com.garreto.blood.pay

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Click handlers that store a captured value into a state, selected by classId.
class PayBusinessChamberAdvanceRowLambda0(
  val i: Int,
  val state: MutableState<*>,
  val classId: Int,
) : Function0<Unit> { override fun invoke() = when (classId) {
  // classId 0 casts the state to MutableIntState and throws if it is another type.
  0 -> selectAdvanceHours(i, state as MutableIntState)
  else -> selectRefundOption(i, state)
}
}
