/*
 * Binds a BloodBank and a MutableState to an id in a no-argument function. invoke hands the same
 * two values, uncast, to one of six static handlers and returns that handler's result. Ids 1 to 4
 * go to handlers in the MyBloodBanksSection group; id 0 and every id above 4 go to handlers in
 * BloodBankKt.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

class `BloodBankKt$$ExternalSyntheticLambda5` : Function0<Any?> {
    /**
     * This is the only value that varies the behaviour; every branch receives the same captured
     * pair.
     */
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: BloodBank?
    @JvmField val `f$1`: MutableState<*>?

    constructor(bloodBank: BloodBank?, mutableState: MutableState<*>?, i: Int) {
        this.`$r8$classId` = i
        this.`f$0` = bloodBank
        this.`f$1` = mutableState
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(): Any? {
        when (this.`$r8$classId`) {
            0 -> return BloodBankKt.`$r8$lambda$XIr9rGsHGS96mjjV2aa6QiVFkLs`(this.`f$0`, this.`f$1`)
            1 -> return `BloodBankKt$MyBloodBanksSection$9$2$1`.`$r8$lambda$SCZ4k5Xc_EkurGdHMM4HV7jBEiI`(this.`f$0`, this.`f$1`)
            2 -> return `BloodBankKt$MyBloodBanksSection$9$2$1`.`$r8$lambda$smIt_HOWk42sSQnK96ODSuzwKz4`(this.`f$0`, this.`f$1`)
            3 -> return `BloodBankKt$MyBloodBanksSection$9$2$1`.`$r8$lambda$jybHXgJlXBhhrSQotxBDPmsf29U`(this.`f$0`, this.`f$1`)
            4 -> return `BloodBankKt$MyBloodBanksSection$9$2$1`.`$r8$lambda$RRe4E52ljagSbtNpafY4eaGI4mo`(this.`f$0`, this.`f$1`)
            else -> return BloodBankKt.`$r8$lambda$YnSqCG5yqnkLBtXcNoTTDDDSE44`(this.`f$0`, this.`f$1`)
        }
    }
}
