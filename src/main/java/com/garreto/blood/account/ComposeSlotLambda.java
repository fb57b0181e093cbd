/*
 * Adapts one Kotlin Function2 type to thirty static three-argument functions spread over the
 * account, admin, ambulance, calls, community, core and doctor packages. The constructor stores a
 * value called changed and a selector called classId. invoke casts its first argument to a Compose
 * Composer and unboxes its second to an int. It then passes changed, the composer and that int, in
 * that order, to the function chosen by classId and returns its result. The instance holds only
 * these two final ints, so repeated invocations reach the same target with the same changed value.
 */
package com.garreto.blood.account;

import androidx.compose.runtime.Composer;

import com.garreto.blood.admin.AdminMobileKt;
import com.garreto.blood.admin.AdminStepKt;
import com.garreto.blood.ambulance.CarLocationKt;
import com.garreto.blood.ambulance.MyAmbulancesKt;
import com.garreto.blood.calls.CallButtonsKt;
import com.garreto.blood.calls.CallSafetyKt;
import com.garreto.blood.community.CommunityDialogsKt;
import com.garreto.blood.community.CommunityKt;
import com.garreto.blood.community.HealthDiscussionKt;
import com.garreto.blood.core.data.DraftsKt;
import com.garreto.blood.core.security.AppLockKt;
import com.garreto.blood.core.security.SecureWindowKt;
import com.garreto.blood.core.ui.CommonKt;
import com.garreto.blood.doctor.HomeBookPatientKt;

import kotlin.jvm.functions.Function2;

public final class ComposeSlotLambda implements Function2 {
    public final int classId;
    /**
     * Stored once and sent unchanged as the first argument to every target, unlike the per-call
     * int that arrives as p2.
     */
    public final int changed;

    /**
     * The parameter order is changed first and classId second, the reverse of the field order.
     * Swapping the arguments at a call site would select a different target and pass the wrong
     * value.
     */
    public ComposeSlotLambda(int changed, int classId) {
        this.classId = classId;
        this.changed = changed;
    }

    // Dispatches to the composable restart lambda selected by classId.
    @Override
    public final Object invoke(Object p1, Object p2) {
        int id = classId;
        // Both conversions run before the switch. A p1 that is not a Composer throws
        // ClassCastException, and a null p2 throws NullPointerException on unboxing, before any
        // target runs.
        Composer composer = (Composer) p1;
        int flags = (Integer) p2;
        // Cases 0 to 28 each name one target and return at once, so none falls through. Every
        // target receives the same three arguments in the same order; for example, classId 6
        // becomes callRestartHost(changed, composer, flags).
        switch (id) {
            case 0:
                return ReauthKt.callRestartWithoutPrompt(changed, composer, flags);
            case 1:
                return ConsentKt.$r8$lambda$qZlzhLADCR5Gp6_EbIsVrhzQepk(changed, composer, flags);
            case 2:
                return ConsentKt.$r8$lambda$g41a3FDIHaRKk_5QieqkZA_Qscg(changed, composer, flags);
            case 3:
                return ConsentKt.$r8$lambda$WYmyXALwGayWeTHSK39DnvIiYl8(changed, composer, flags);
            case 4:
                return ConsentKt.$r8$lambda$MO2Hng6lCoZUCZ_EjBOT8hZttD4(changed, composer, flags);
            case 5:
                return ConsentKt.$r8$lambda$0PqozpntgtFh5jKE_hgvdFjpURk(changed, composer, flags);
            case 6:
                return ReauthKt.callRestartHost(changed, composer, flags);
            case 7:
                return AdminMobileKt.$r8$lambda$eR6kVjRn5AJQq_3awCc3q_mjk8I(changed, composer, flags);
            case 8:
                return AdminStepKt.$r8$lambda$QZcBj_epuhzLhGuyKohviK5TigY(changed, composer, flags);
            case 9:
                return AdminStepKt.$r8$lambda$VBnIo1Id1DaMlI_2ENAoyZrI4QY(changed, composer, flags);
            case 10:
                return CarLocationKt.$r8$lambda$YlY3202s9_Cham3heOZ_xAQOieY(changed, composer, flags);
            case 11:
                return MyAmbulancesKt.$r8$lambda$3COueGeXJIWxCbcd9mImaJzmYAo(changed, composer, flags);
            case 12:
                return MyAmbulancesKt.$r8$lambda$pule0NaJTPaBXfnzB0Yy_WIHzF0(changed, composer, flags);
            case 13:
                return CallButtonsKt.$r8$lambda$FrUsND0QgysUtKwEI0bmjPA2bWc(changed, composer, flags);
            case 14:
                return CallButtonsKt.$r8$lambda$c9sRlG_5FKgIdsirinbLy_LlPFQ(changed, composer, flags);
            case 15:
                return CallSafetyKt.$r8$lambda$8wRBLuVqbXW7jrYLrdv07FErzv0(changed, composer, flags);
            case 16:
                return CommunityDialogsKt.$r8$lambda$pOm6Mj0tUUWUgTbg6HfBMkGn8T4(changed, composer, flags);
            case 17:
                return CommunityKt.$r8$lambda$xSOstbGEHm09KRf_jtNh4KwvCa4(changed, composer, flags);
            case 18:
                return CommunityKt.$r8$lambda$xaYVjbeLFLac1kj31gdAXah_XIo(changed, composer, flags);
            case 19:
                return HealthDiscussionKt.$r8$lambda$whn0gJpSWeU5IyWPBSWuKODVIsU(changed, composer, flags);
            case 20:
                return DraftsKt.$r8$lambda$dBBfbCDKSuG8P_acBH1ui4fqktQ(changed, composer, flags);
            case 21:
                return AppLockKt.$r8$lambda$vYqJiYoOs3WjHdWRtGxHr_gl8WA(changed, composer, flags);
            case 22:
                return SecureWindowKt.$r8$lambda$uc3Im7FgpQ8RQEO3UZPFrNNNLto(changed, composer, flags);
            case 23:
                return SecureWindowKt.$r8$lambda$BLrfz5q6K3M9hLMJsETAmNz7TD4(changed, composer, flags);
            case 24:
                return CommonKt.$r8$lambda$5WMNKvYxMrCrNiucaKpLPkXyovY(changed, composer, flags);
            case 25:
                return CommonKt.$r8$lambda$JV_PliV2NpMQOIOVG70Rrxdyjtw(changed, composer, flags);
            case 26:
                return CommonKt.$r8$lambda$PCirA_mWKTmVkVwW17jnwR97ZW0(changed, composer, flags);
            case 27:
                return CommonKt.$r8$lambda$0Pl0L3ZOMxqHW_Wq1Gff5t7gK14(changed, composer, flags);
            case 28:
                return HomeBookPatientKt.$r8$lambda$4CGnWhfcLsoYl9zbvKimpvO0XBI(changed, composer, flags);
            // Reached by classId 29 and also by any value outside 0 to 28, such as -1 or 40. An
            // unknown id therefore runs this HomeBookPatientKt function instead of failing.
            default:
                return HomeBookPatientKt.$r8$lambda$044kPuRZJGa8KRg7ZuDM83cuhdU(changed, composer, flags);
        }
    }
}
