/*
 * Supplies the save half of a Saver. classId 0 saves an AmbLocation; any other value saves a Dest.
 * It returns whatever the matching save function produces.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.saveable.SaverScope

/** Saver "save" callback; [classId] 0 saves an [AmbLocation], otherwise a [Dest]. */
class AmbulanceRequestDialogKtExternalSyntheticLambda5(private val classId: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, value: Any?): Any? {
        val saverScope = scope as SaverScope
        return when (classId) {
            // A value of the wrong type for the chosen classId throws ClassCastException.
            0 -> lambdaSaveLocation(saverScope, value as AmbLocation)
            else -> lambdaSaveDest(saverScope, value as Dest)
        }
    }
}
