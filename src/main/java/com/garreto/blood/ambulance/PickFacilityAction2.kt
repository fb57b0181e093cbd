/*
 * On invoke, hands onPick the value from the stored facility's dest().
 */
package com.garreto.blood.ambulance

class PickFacilityAction2(
    private val onPick: (Dest?) -> Unit,
    private val facility: com.garreto.blood.ambulance.Facility,
) : () -> Unit {
    override fun invoke() {
        onPick(facility.dest())
    }
}
