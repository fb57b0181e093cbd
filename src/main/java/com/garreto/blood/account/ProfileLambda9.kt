/*
 * Holds ten no-argument callbacks in one class, each capturing exactly two values of varying types
 * in arg0 and arg1. classId picks the target function and decides what the two captures must be
 * cast to. The comments on the fields list the expected type for each id.
 */
package com.garreto.blood.account

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.Lang
import kotlinx.coroutines.CoroutineScope

/**
 * Only classId ties each capture to its type. A value of the wrong type surfaces as a
 * ClassCastException when invoke runs, not when the object is built.
 */
class ProfileLambda9(
    val classId: Int,
    val arg0: Any?, // 0 -> Context, 1 -> Function2, 2 -> FamilyMember, 3 -> Context, 4 -> Context, 5 -> Context, 6 -> ManagedActivityResultLauncher, 7 -> CoroutineScope, 8 -> Context, 9 -> Function1
    val arg1: Any?, // 0 -> MutableState, 1 -> CareLink, 2 -> MutableState, 3 -> HealthConsent.Section, 4 -> HealthConsent.Text, 5 -> Function0, 6 -> MutableState, 7 -> CommunityMe, 8 -> Lang, 9 -> String
) : Function0<Any?> {

    // The flag only selects this overload, which stores the two captures in reverse order.
    constructor(classId: Int, arg1: Any?, arg0: Any?, swapped: Boolean) : this(classId, arg0, arg1)

    override fun invoke(): Any {
        // Casts to star-projected types such as Function2<*, *, *> or MutableState<*> check only
        // the class, never the type arguments. Any id above 8 takes the last branch, which, like
        // branch 5, passes arg1 before arg0.
        return when (classId) {
            0 -> ProfileKt.`$r8$lambda$0_TPJ9LGRSn2YtKhDXEBABUHqHs`((arg0 as Context), (arg1 as MutableState<*>))
            1 -> `CareAccessKt$CareScreen$3$1$1$3$1$1$1$2`.`$r8$lambda$VD5L0EAZ6O5sU67TKIeSqQvBMc4`((arg0 as Function2<*, *, *>), (arg1 as CareLink))
            2 -> `CareAccessKt$CareScreen$3$1$1$5$1`.`$r8$lambda$_HHWGQzM5S_TeQ5bn5lLePeY9RA`((arg0 as FamilyMember), (arg1 as MutableState<*>))
            3 -> `ConsentKt$HealthConsentDialog$2`.`$r8$lambda$FamfYWS05jFhKy6ztadcD5_x_wA`((arg0 as Context), (arg1 as HealthConsent.Section))
            4 -> `ConsentKt$HealthConsentDialog$2`.`$r8$lambda$R_fPLI3cdhCLOSgbiljAOgxZ3gE`((arg0 as Context), (arg1 as HealthConsent.Text))
            // Branch 5 hands the target the Function0 from arg1 first and the Context from arg0
            // second.
            5 -> `DemoLoginKt$DemoSwitchDialog$2`.`$r8$lambda$Xf76NuMsKY_v96dPuozQ74MKfB4`((arg1 as Function0<*>), (arg0 as Context))
            6 -> `ProfileKt$ProfileTab$11`.`$r8$lambda$bjislFQmo4C09mkJE9pyMUDR29k`((arg0 as ManagedActivityResultLauncher<*, *>), (arg1 as MutableState<*>))
            7 -> `ProfileKt$ProfileTab$4$5$1`.`$r8$lambda$OeEmpGlZR4xlJG5LMA3bRi_jAeM`((arg0 as CoroutineScope), (arg1 as CommunityMe))
            8 -> `ScreensKt$LoginScreen$2$1$1`.`$r8$lambda$CC3g88dnp3x99HsgOYWLdaXb_W0`((arg0 as Context), (arg1 as Lang))
            else -> ScreensKt.`$r8$lambda$OZQ_8B6Ra0C7JX5tvUPheIIT8Ew`((arg1 as String), (arg0 as Function1<*, *>))
        }
    }
}
