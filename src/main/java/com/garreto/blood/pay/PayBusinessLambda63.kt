package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

// Text change handlers updating two states, selected by classId.
class PayBusinessLambda63(val state: MutableState<*>, val state1: MutableState<*>, val classId: Int) : Function1<String, Unit> { override fun invoke(p0: String) = when (classId) {
  // Any classId other than 0 sends the text to onClaimFieldChange.
  0 -> onPayFieldChange(state, state1, p0)
  else -> onClaimFieldChange(state, state1, p0)
}
}
