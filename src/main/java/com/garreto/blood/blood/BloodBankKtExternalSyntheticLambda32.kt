/*
 * Wraps an id alone in a no-argument function. Nothing is captured, so invoke just calls the
 * parameterless static handler that the id picks and returns its result. Ids 0 to 7 each have
 * their own handler; id 8 and every other id call the last one.
 */
package com.garreto.blood.blood

class `BloodBankKt$$ExternalSyntheticLambda32` : Function0<Any?> {
    /**
     * This is the only state, so two instances with the same id behave the same.
     */
    @JvmField val `$r8$classId`: Int

    constructor(i: Int) {
        this.`$r8$classId` = i
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(): Any? {
        when (this.`$r8$classId`) {
            0 -> return BloodBankKt.`$r8$lambda$YKH2P9YdwZh8EXDHyGMAe6FOceM`()
            1 -> return `RequestDetailScreenKt$RequestDetailScreen$3`.`$r8$lambda$c1lUDiLfHqG7TXb3O1weUTrp8Uo`()
            2 -> return `RequestDetailScreenKt$RequestDetailScreen$3`.`$r8$lambda$FS0ths3OedLGhryssh0zuvqgbg0`()
            3 -> return BloodBankKt.`$r8$lambda$Hmo1PvrblbqPuGdBSYtyASNnwHg`()
            4 -> return BloodBankKt.`$r8$lambda$XEKVtckyyyg6oVxpP9wIbKP0Kz8`()
            5 -> return BloodBankKt.`$r8$lambda$U9mQrXTPS19WDjEQ0lp45oUfsX8`()
            6 -> return BloodBankPageKt.`$r8$lambda$x66_MgB8oDZKYcyEQMumi_QbeGE`()
            7 -> return MyRequestUiKt.`$r8$lambda$GTLrILk5KRO_LrlzRjqHgvQ0J2Y`()
            else -> return OrgMembersKt.`$r8$lambda$TxK2_zjrDa_w7g1hq7l8eYhL_Iw`()
        }
    }
}
