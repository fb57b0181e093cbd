/*
 * Routes a no-argument callback to one of ten handlers, with classId also deciding how the two
 * untyped captured values, first and second, are read. Each branch casts them to the pair of types
 * its handler takes, so the caller must pair classId with matching values. A mismatch shows up
 * only when invoke runs, as a cast failure. Argument order is not uniform: branch 0 and the
 * default branch pass second before first.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.packages.PkgQueueState

// Shared callback class; classId selects which lambda body runs.
class ChamberEditorLambda13(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val function = first as Function1<Any?, Any?>
                r8Lambda_hox5cWbC02dOJSy48ZkDAP8jZSQ(
                    second as List<*>,
                    function
                )
            }

            1 -> r8Lambda_FhGopBU9bXHqlGUr4GzgkpU53Tg(
                first as ChamberDays,
                second as MutableState<*>
            )

            2 -> r8Lambda_M2sh1DzTm6srJ8TbUl6i7oT2VGI(
                first as PkgQueueState,
                second as Appointment
            )

            // The MutableState<String> cast is unchecked for its type argument, so only the
            // MutableState part is verified at run time.
            3 -> r8Lambda_ZsvswlctFu8__YNNWjOgUKY0JBs(
                first as Function1<Any?, Any?>,
                @Suppress("UNCHECKED_CAST")
                second as MutableState<String>
            )

            4 -> r8Lambda_B_qmy1UZKiyrQ2agmmyeW9C_h9I(
                @Suppress("UNCHECKED_CAST")
                first as Function1<Any?, Any?>,
                second as CareFilter
            )

            5 -> r8Lambda_MKOKazGGswUE_PAp_uYQTy6HtAk(
                first as WalkinPlace,
                second as MutableState<*>
            )

            // This branch casts to a function returning Unit, unlike branches 0, 3 and 4, which
            // use Function1<Any?, Any?>.
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val function = first as Function1<Any, Unit>
                r8Lambda_yFkCD66eMvkcibZFwY2_wmChj3w(
                    function,
                    second as FormProblem
                )
            }

            // The list is checked only as a SnapshotStateList, not that its items are Hospital.
            7 -> r8Lambda_UeJdgCkbyGeKmYwfXR21nNCvedA(
                first as ChamberForm,
                second as SnapshotStateList<Hospital>
            )

            // A null first or second value makes these non-null casts throw.
            8 -> r8Lambda_5gCrF2MfRca_vq9iOV6GEp9pL6E(
                first as Context,
                second as String
            )

            else -> r8Lambda_fvil1YdestxMmqOItqB7ZCCqwQ0(
                second as List<String>,
                first as Function1<Any?, Any?>
            )
        }
    }
}
