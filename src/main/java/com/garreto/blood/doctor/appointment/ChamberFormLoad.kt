/*
 * Suspend wrapper that leaves all loading work to ChamberForm.load.
 */
package com.garreto.blood.doctor.appointment

internal suspend fun loadChamberForm(form: ChamberForm) {
    form.load()
}
