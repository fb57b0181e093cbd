/*
 * Routes one argument, together with the single MutableState captured at construction, to one of
 * thirty handlers picked by classId, and returns that handler's result. The state is only passed
 * along; this class never reads or writes it. Branches 1 to 10, 14 to 18 and 19 to 25 each call
 * into one shared object, so neighbouring ids go to the same target.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

// One class shared by several lambdas that capture a single state; classId selects which body runs.
class CampsLambda3(val classId: Int, val state: MutableState<*>) : Function1<Any?, Any?> {

    /**
     * Because state is typed MutableState<*>, handlers receive it with its value type unknown
     * here; the casts in each branch check only the argument, never the state.
     */
    override fun invoke(arg: Any?): Any? {
        // Any classId outside 0 to 28 takes the final branch and expects a String.
        return when (classId) {
            0 -> onCampDateSelected(state, arg as Long)
            1 -> BloodBankEditDialog2.onNameChange(state, arg as String)
            2 -> BloodBankEditDialog2.onPhoneChange(state, arg as String)
            3 -> BloodBankEditDialog2.onAddressChange(state, arg as String)
            4 -> BloodBankEditDialog2.onCityChange(state, arg as String)
            // Casting to Boolean unboxes the argument, so a null argument fails here before the
            // handler runs.
            5 -> {
                val booleanValue = arg as Boolean
                BloodBankEditDialog2.onOpenAllDayChange(state, booleanValue)
            }
            6 -> BloodBankEditDialog2.onDistrictChange(state, arg as String)
            7 -> BloodBankEditDialog2.onEmailChange(state, arg as String)
            // Generic types are erased, so this cast only checks that the argument is a Map; its
            // key and value types go unchecked.
            8 -> BloodBankEditDialog2.onStockChange(state, arg as Map<*, *>)
            9 -> {
                val booleanValue = arg as Boolean
                BloodBankEditDialog2.onActiveChange(state, booleanValue)
            }
            10 -> BloodBankEditDialog2.onNotesChange(state, arg as String)
            11 -> BloodBankFinder3.onQueryChange(state, arg as String)
            12 -> CampDialog2.onTitleChange(state, arg as String)
            13 -> CampScreen3.onCampClick(state, arg as Camp)
            14 -> EditRequestScreen7.onPatientNameChange(state, arg as String)
            15 -> {
                val booleanValue = arg as Boolean
                EditRequestScreen7.onUrgentChange(state, booleanValue)
            }
            16 -> {
                val booleanValue = arg as Boolean
                EditRequestScreen7.onBloodGroupMenuChange(state, booleanValue)
            }
            17 -> EditRequestScreen7.onUnitsChange(state, arg as String)
            18 -> EditRequestScreen7.onNoteChange(state, arg as String)
            19 -> NewRequestScreen6.onPatientNameChange(state, arg as String)
            20 -> {
                val booleanValue = arg as Boolean
                NewRequestScreen6.onUrgentChange(state, booleanValue)
            }
            21 -> {
                val booleanValue = arg as Boolean
                NewRequestScreen6.onBloodGroupMenuChange(state, booleanValue)
            }
            22 -> NewRequestScreen6.onUnitsChange(state, arg as String)
            23 -> NewRequestScreen6.onHospitalChange(state, arg as String)
            24 -> NewRequestScreen6.onContactChange(state, arg as String)
            25 -> NewRequestScreen6.onNoteChange(state, arg as String)
            26 -> onOfferQueryChange(state, arg as String)
            27 -> onBankQueryChange(state, arg as String)
            28 -> onCampEdit(state, arg as Camp)
            else -> onCampQueryChange(state, arg as String)
        }
    }
}
