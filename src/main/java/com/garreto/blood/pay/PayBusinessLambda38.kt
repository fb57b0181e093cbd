package com.garreto.blood.pay

import androidx.compose.runtime.Composer

// Recomposition restart lambdas for the pay request composables, selected by classId.
class PayBusinessLambda38(val request: PayRequest, val function: () -> Unit, val function1: (Any?) -> Unit, val i: Int, val classId: Int) : Function2<Composer?, Int, Unit> { override fun invoke(p0: Composer?, p1: Int) = when (classId) {
  // Any classId other than 0 restarts the editor, so new cases must come before else.
  0 -> restartPayRequestView(request, function, function1, i, p0, p1)
  else -> restartPayRequestEditor(request, function, function1, i, p0, p1)
}
}
