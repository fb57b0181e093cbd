/*
 * Adapts one Kotlin Function0 type to many zero-argument static functions. The int given to the
 * constructor is kept in classId, and each call to invoke switches on it and returns whatever the
 * chosen function returns. The instance holds no other state, so the same object reaches the same
 * target every time it is invoked.
 */
package com.garreto.blood.account;

import kotlin.jvm.functions.Function0;

public final class ActionLambda implements Function0 {
    /**
     * Fixed at construction. Values 0 to 18 each select one named target, and every other value,
     * whether negative or 19 and above, reaches the default branch.
     */
    public final int classId;

    public ActionLambda(int classId) {
        this.classId = classId;
    }

    // Dispatches to the no-argument action selected by classId.
    @Override
    public final Object invoke() {
        // Each case returns the callee's result directly, so no case falls through. For example,
        // classId 15 calls the LoginGate function and returns its value.
        switch (classId) {
            case 0:
                return ReauthKt.callDismiss();
            case 1:
                return CareAccessKt$CareDoctorsScreen$3$1$1$1.$r8$lambda$7_Nz_y8z2v0j69R1AQBUyb2rTDg();
            case 2:
                return ProfileKt$ProfileTab$4$11.$r8$lambda$alkMobDo0oHH3wb5rqiANV8_P94();
            case 3:
                return ProfileKt$ProfileTab$4$11.$r8$lambda$Cc_Y6WiRdyeF992Nx4JDQONbaD0();
            case 4:
                return ProfileKt$ProfileTab$4$11.$r8$lambda$_FgCmptAAK0uVI2iEAoZNRvCJtc();
            case 5:
                return ProfileKt$ProfileTab$4$11.$r8$lambda$DyKScWb9JT40Cw3X48IEuQr6zLc();
            case 6:
                return ProfileKt$ProfileTab$4$11.$r8$lambda$cBLpk4uBOIdI8yBH91DK8OI_HVc();
            case 7:
                return ProfileKt$ProfileTab$4$11.$r8$lambda$xm2Qzmr_rf2ipKPjZXAaTlzYKFo();
            case 8:
                return ProfileKt$ProfileTab$4$11.$r8$lambda$SvzRXebRIsq05wNWgeCft70d5us();
            case 9:
                return ProfileKt$ProfileTab$4$11.$r8$lambda$ekfJjPQWoKK_iFBlzupxpCA9oJA();
            case 10:
                return ProfileKt$ProfileTab$4$12.$r8$lambda$LdYssHVr8sqL3e2R3iTZQ677n3o();
            case 11:
                return ProfileKt$ProfileTab$4$12.$r8$lambda$0iOQivfYBTp2syCQtYx4QYGTYIM();
            case 12:
                return CareAccessKt.$r8$lambda$vkzBUq3yLnumAdaSHWd7K7zxLEM();
            case 13:
                return ConsentKt.$r8$lambda$0iljkHb3MEfSlYYC0ldK147TUCo();
            case 14:
                return ConsentKt.$r8$lambda$2DMZ7cAlKw77pWHngPDCDNFFCCA();
            case 15:
                return LoginGate.$r8$lambda$Du51G3aC5v9SZvGthKq5xzIqiSM();
            case 16:
                return ProfileKt.$r8$lambda$xx_l78Mnje71axF5D5b0emjMqJY();
            case 17:
                return ProfileKt.$r8$lambda$EoiPJSINuZu9VHap36Oh5qp50as();
            case 18:
                return ProfileKt.$r8$lambda$ghjl_6G_FyWRl2rO73y5hPHwYMA();
            // This branch also catches unexpected ids, so a bad classId calls ReauthKt.callConfirm
            // rather than throwing.
            default:
                return ReauthKt.callConfirm();
        }
    }
}
