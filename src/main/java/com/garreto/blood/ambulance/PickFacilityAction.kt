/*
 * A click action that passes the facility's dest() result to onPick.
 */
package com.garreto.blood.ambulance

class PickFacilityAction(
    private val onPick: (Dest?) -> Unit,
    private val facility: com.garreto.blood.ambulance.Facility,
) : () -> Unit {
    override fun invoke() {
        onPick(facility.dest())
    }
}
