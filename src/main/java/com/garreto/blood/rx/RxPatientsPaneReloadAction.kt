package com.garreto.blood.rx

// Bumps the reload counter.
internal class RxPatientsPaneReloadAction(private val reload: androidx.compose.runtime.MutableIntState) : Function0<Unit> { override fun invoke() { reload.intValue++ } }
