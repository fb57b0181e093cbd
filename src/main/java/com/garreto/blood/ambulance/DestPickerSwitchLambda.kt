/*
 * Routes one callback value to a target chosen by classId, so many screens' state updates can
 * share one Function1 class. The caller fixes classId and the MutableState at construction, and
 * each invoke casts p0 to the type that target takes, then passes it along with that state.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

// Shared callback that dispatches to one of several state setters, chosen by classId.
class DestPickerSwitchLambda(private val classId: Int, private val state: MutableState<Any?>) : Function1<Any?, Any?> {
	/**
	 * If p0 has the wrong type for the chosen branch, its cast fails with a ClassCastException,
	 * and a null p0 throws because every cast is to a non-null type.
	 */
	override operator fun invoke(p0: Any?): Any {
		// Ids 0 to 28 each pick one target; any other id, negative or above 28 (for example 40),
		// reaches the else branch and lambda29.
		return when (classId) {
			0 -> AmbFareDestPicker8.lambda0(state, p0 as String)
			1 -> AmbExpensesExpenseDialog2.lambda1(state, p0 as String)
			2 -> AmbSchedPatientSchedRequestDialog3.lambda2(state, p0 as String)
			3 -> AmbSchedPatientSchedRequestDialog3.lambda3(state, p0 as Boolean)
			4 -> AmbSchedPatientSchedRequestDialog3.lambda4(state, p0 as Boolean)
			5 -> AmbSchedPatientSchedRequestDialog3.lambda5(state, p0 as String)
			6 -> AmbulanceEditDialog2.lambda6(state, p0 as String)
			7 -> AmbulanceEditDialog2.lambda7(state, p0 as String)
			8 -> AmbulanceEditDialog2.lambda8(state, p0 as ChartDraft)
			9 -> AmbulanceEditDialog2.lambda9(state, p0 as String)
			// This cast checks only that p0 is a Map; its key and value types are not checked.
			10 -> AmbulanceEditDialog2.lambda10(state, p0 as Map<*, *>)
			11 -> AmbulanceEditDialog2.lambda11(state, p0 as Boolean)
			12 -> AmbulanceEditDialog2.lambda12(state, p0 as String)
			13 -> AmbulanceEditDialog2.lambda13(state, p0 as String)
			14 -> AmbulanceEditDialog2.lambda14(state, p0 as String)
			15 -> AmbulanceFinder7.lambda15(state, p0 as String)
			16 -> AmbulanceFinderReasonReportDialog2.lambda16(state, p0 as String)
			17 -> AmbulanceFinderStarRatingDialog2.lambda17(state, p0 as String)
			18 -> AmbulanceRequestDialog5.lambda18(state, p0 as String)
			19 -> AmbulanceRequestDialog5.lambda19(state, p0 as Boolean)
			20 -> AmbulanceRequestDialog5.lambda20(state, p0 as String)
			21 -> AmbulanceRequestDialog5.lambda21(state, p0 as String)
			22 -> AmbulanceRequestDialog5.lambda22(state, p0 as Boolean)
			23 -> AmbulanceRequestDialog5.lambda23(state, p0 as Boolean)
			24 -> AmbulanceRequestDialog5.lambda24(state, p0 as String)
			25 -> AmbulanceRequestDialog5.lambda25(state, p0 as String)
			26 -> AmbulanceRequestScreen15Lambda1.lambda26(state, p0 as Boolean)
			27 -> AmbulanceRequestScreenReasonDialog2.lambda27(state, p0 as String)
			28 -> FacilityPickerFacilityDialog6.lambda28(state, p0 as String)
			else -> FacilityPickerFacilityDialog6.lambda29(state, p0 as String)
		}
	}
}
