/*
 * Holds every argument of a request-dialog composable call, plus the changed and defaults ints.
 * When invoked with a composer and fresh flags, it forwards everything unchanged to
 * lambdaRequestDialog when classId is 0, and to lambdaRequestDialogContent otherwise.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composer

import com.garreto.blood.core.data.Profile

/** Composable restart callback; [classId] selects which of the two bodies runs. */
class AmbulanceRequestDialogKtExternalSyntheticLambda11(
    private val profile: Profile,
    private val district: String,
    private val maxFare: Int?,
    private val kind: String,
    private val point: Pair<Double, Double>?,
    private val target: Ambulance?,
    private val onDismiss: () -> Unit,
    private val onSent: (AmbReq) -> Unit,
    private val onCancel: () -> Unit,
    private val changed: Int,
    private val defaults: Int,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Arguments arrive as Any? because of the Function2 signature. A caller passing anything other
     * than a Composer and an Int gets a ClassCastException.
     */
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        return when (classId) {
            // The captured changed and defaults are passed next to the new changedFlags, so both
            // sets of flags reach the target.
            0 -> lambdaRequestDialog(
                profile,
                district,
                maxFare,
                kind,
                point,
                target,
                onDismiss,
                onSent,
                onCancel,
                changed,
                defaults,
                composer as Composer,
                changedFlags as Int
            )
            else -> lambdaRequestDialogContent(
                profile,
                district,
                maxFare,
                kind,
                point,
                target,
                onDismiss,
                onSent,
                onCancel,
                changed,
                defaults,
                composer as Composer,
                changedFlags as Int
            )
        }
    }
}
