/*
 * Reads one field of a saved draft JSONObject on demand. classId 0 to 5 select kind, note, phone,
 * oxygen, budget and includeUnknown.
 */
package com.garreto.blood.ambulance

import org.json.JSONObject

/** Reads one saved draft value from [draft]; [classId] selects which one. */
class AmbulanceRequestDialogKtExternalSyntheticLambda12(
    private val draft: JSONObject,
    private val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> lambdaDraftKind(draft)
            1 -> lambdaDraftNote(draft)
            2 -> lambdaDraftPhone(draft)
            3 -> lambdaDraftOxygen(draft)
            4 -> lambdaDraftBudget(draft)
            // Any other classId, including negatives, falls through to the autoConfirm reader.
            5 -> lambdaDraftIncludeUnknown(draft)
            else -> lambdaDraftAutoConfirm(draft)
        }
    }
}
