package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

// Single-argument callbacks sharing one captured target and state, selected by classId.
class PayBusinessLambda7(val target: Any?, val state: MutableState<*>, val classId: Int) : Function1<Any?, Unit> { override fun invoke(p0: Any?) = when (classId) {
  // target and p0 must match the types of the chosen classId, or invoke throws ClassCastException.
  0 -> onPayRequestSubmit(target as Function1<PayRequest, Unit>, state, p0 as PayRequest)
  1 -> onClaimMethodInput(target as PayMethod, state, p0 as String)
  else -> onSheetPayRequest(target as PayNav.Show, state, p0 as PayRequest)
}
}
