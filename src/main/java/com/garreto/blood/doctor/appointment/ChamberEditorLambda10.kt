/*
 * Packs two differently shaped callbacks into one Function1 class, where the constructor used
 * decides classId and therefore the handler that runs. The untyped fields first, second and third
 * hold constructor arguments in positions that differ per constructor. Invoke casts them back to
 * the types that constructor stored.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberTime
import com.garreto.blood.doctor.Hospital

// Shared callback class; classId selects which lambda body runs.
class ChamberEditorLambda10 : Function1<Any?, Any?> {
    private val classId: Int
    private val first: Any?
    private val second: Any?
    private val third: Any?
    private val index: Int

    /**
     * The classId 1 variant, whose invoke argument must be a Hospital.
     */
    constructor(index: Int, chamber: Chamber, list: SnapshotStateList<*>, form: ChamberForm) {
        this.classId = 1
        this.index = index
        this.first = chamber
        this.second = list
        this.third = form
    }

    /**
     * Here index comes last, while the other constructor takes it first. This variant is classId 0
     * and expects a String at invoke.
     */
    constructor(time: ChamberTime, function: Function1<Any?, Any?>, list: List<*>, index: Int) {
        this.classId = 0
        this.first = time
        this.second = function
        this.third = list
        this.index = index
    }

    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> r8Lambda_lMkUegff0nr0ie_xuTOYPiVAPNs(
                first as ChamberTime,
                second as Function1<Any?, Any?>,
                third as List<*>,
                this.index,
                p1 as String
            )

            else -> {
                // The casts run before the call, so a wrong argument type throws here without the
                // handler running.
                val form = third as ChamberForm
                val hospital = p1 as Hospital
                r8Lambda_GypR7lZsZKDhkFcW8PJ_6vMLSas(
                    this.index,
                    first as Chamber,
                    second as SnapshotStateList<*>,
                    form,
                    hospital
                )
            }
        }
    }
}
