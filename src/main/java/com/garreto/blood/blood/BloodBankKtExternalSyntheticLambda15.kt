/*
 * Holds three untyped captured values and an id behind a no-argument function. On invoke it casts
 * the values to the types the id's branch needs, forwards them to one static handler and returns
 * that handler's result. Any id above 5 takes the last branch. The two constructors put the same
 * three objects into different fields, so the constructor that built the instance decides which
 * value each branch reads.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class `BloodBankKt$$ExternalSyntheticLambda15` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    /**
     * Filled from the first object by the first constructor, but from the second object by the
     * other constructor.
     */
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$0`: Any?

    constructor(i: Int, obj: Any?, obj2: Any?, obj3: Any?, z: Boolean) {
        // The first object goes to f$1 and the last to f$0, so callers of this constructor must
        // order their arguments to match how the chosen branch reads the fields.
        this.`$r8$classId` = i
        this.`f$1` = obj
        this.`f$2` = obj2
        this.`f$0` = obj3
    }

    /**
     * Stores the objects straight into f$0, f$1 and f$2 in argument order.
     */
    constructor(obj: Any?, obj2: Any?, obj3: Any?, i: Int) {
        this.`$r8$classId` = i
        this.`f$0` = obj
        this.`f$1` = obj2
        this.`f$2` = obj3
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(): Any? {
        when (this.`$r8$classId`) {
            0 -> return BloodBankKt.`$r8$lambda$QBBm8gbGASoW6joCNVvVRk9K55Q`(this.`f$0` as BloodBank?, this.`f$1` as MutableState<*>?, this.`f$2` as MutableState<*>?)
            1 -> {
                val bankOffer = this.`f$2` as BankOffer?
                return `BankOffersKt$RequestOffersSection$6$1$1`.`$r8$lambda$CNfFWnjcswbCYr25Ym4ABjZ8Jh4`(this.`f$0` as CoroutineScope?, this.`f$1` as Context?, bankOffer)
            }
            2 -> return `OrgMembersKt$JoinLinkCard$2$1$2`.`$r8$lambda$5z1m8sP2gHBDX7RmhsSa__206vw`(this.`f$0` as FlowRowScope?, this.`f$1` as String?, this.`f$2` as Context?)
            3 -> {
                // Here f$0 carries the BloodBank, yet it is passed last, after the scope in f$1
                // and the context in f$2.
                val bloodBank = this.`f$0` as BloodBank?
                return `RequestReachKt$NearbyBanks$2$1`.`$r8$lambda$CxlYvp_dqAGwD3_qIvlm0O5pK8k`(this.`f$1` as CoroutineScope?, this.`f$2` as Context?, bloodBank)
            }
            4 -> {
                val mutableState = this.`f$0` as MutableState<*>?
                return BloodBankKt.`$r8$lambda$1M7Dc47LVGLzq5cIJWC_aIyLX9o`(this.`f$1` as MutableState<*>?, this.`f$2` as MutableState<*>?, mutableState)
            }
            5 -> {
                val mutableIntState = this.`f$2` as MutableIntState?
                return BloodBankPageKt.`$r8$lambda$SOG4MAmt_frWgTcp3f1JX2wXSLw`(this.`f$0` as Function0<*>?, this.`f$1` as MutableState<*>?, mutableIntState)
            }
            else -> {
                // Every id other than 0 to 5 lands here; f$0 is read as a String and passed last.
                val mutableState = this.`f$2` as MutableState<*>?
                val str = this.`f$0` as String?
                return OrgMembersKt.`$r8$lambda$vUO0jbzpOPSsNRKXKhWX7DAHtMA`(this.`f$1` as MutableState<*>?, mutableState, str)
            }
        }
    }
}
