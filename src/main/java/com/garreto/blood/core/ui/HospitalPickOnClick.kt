/*
 * A no-argument function object that, when invoked, passes its captured hospital to onPick.
 */
package com.garreto.blood.core.ui

import com.garreto.blood.doctor.Hospital

private class HospitalPickOnClick(
    private val onPick: (Hospital) -> Unit,
    private val hospital: Hospital,
) : () -> Unit {
    override fun invoke() {
        onPick(hospital)
    }
}
