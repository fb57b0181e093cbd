package com.garreto.blood.rx

// Hands the chosen target to f.
internal class RxPatientsPaneSelectAction(private val f: (RxTarget) -> Unit, private val t: RxTarget) : Function0<Unit> { override fun invoke() { f(t) } }
