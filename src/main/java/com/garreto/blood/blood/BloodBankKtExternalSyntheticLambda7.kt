/*
 * Captures nine values behind a no-argument function for two unrelated actions. Id 0 works on a
 * listing draft and sort with seven states; id 1 works on a blood request with a callback,
 * profile, text, coroutine scope and states. The constructor fixes the id, and f$2, f$3, f$4 and
 * f$8 are declared as MutableState so that both argument sets fit. invoke casts each field back
 * and passes the values in the handler's order.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingSort
import kotlinx.coroutines.CoroutineScope

class `BloodBankKt$$ExternalSyntheticLambda7` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Any?
    @JvmField val `f$5`: Any?
    @JvmField val `f$6`: Any?
    @JvmField val `f$2`: MutableState<*>?
    @JvmField val `f$7`: Any?
    @JvmField val `f$3`: MutableState<*>?
    @JvmField val `f$4`: MutableState<*>?
    @JvmField val `f$8`: MutableState<*>?

    constructor(listDraft: ListDraft?, listingSort: ListingSort?, mutableState: MutableState<*>?, mutableState2: MutableState<*>?, mutableState3: MutableState<*>?, mutableState4: MutableState<*>?, mutableState5: MutableState<*>?, mutableState6: MutableState<*>?, mutableState7: MutableState<*>?) {
        // Id 0 stores all nine arguments in field order, so branch 0 passes f$0 to f$8 in
        // sequence.
        this.`$r8$classId` = 0
        this.`f$0` = listDraft
        this.`f$1` = listingSort
        this.`f$2` = mutableState
        this.`f$3` = mutableState2
        this.`f$4` = mutableState3
        this.`f$5` = mutableState4
        this.`f$6` = mutableState5
        this.`f$7` = mutableState6
        this.`f$8` = mutableState7
    }

    /**
     * Id 1 puts the profile, text and scope in f$5, f$6 and f$7 and the first state in f$2. Its
     * branch reads f$0, f$1, f$5, f$6, f$2, f$7, f$3, f$4, f$8, which restores argument order.
     */
    constructor(bloodRequest: BloodRequest?, function1: Function1<*, *>?, profile: Profile?, str: String?, mutableState: MutableState<*>?, coroutineScope: CoroutineScope?, mutableState2: MutableState<*>?, mutableState3: MutableState<*>?, mutableIntState: MutableIntState?) {
        this.`$r8$classId` = 1
        this.`f$0` = bloodRequest
        this.`f$1` = function1
        this.`f$5` = profile
        this.`f$6` = str
        this.`f$2` = mutableState
        this.`f$7` = coroutineScope
        this.`f$3` = mutableState2
        this.`f$4` = mutableState3
        // A MutableIntState is a MutableState<Int>, so it fits this field; branch 1 casts it back
        // to MutableIntState.
        this.`f$8` = mutableIntState
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(): Any? {
        when (this.`$r8$classId`) {
            0 -> {
                val listDraft = this.`f$0` as ListDraft?
                val mutableState = this.`f$5` as MutableState<*>?
                val mutableState2 = this.`f$6` as MutableState<*>?
                return BloodBankKt.`$r8$lambda$8OBQgzxkbKX_bBa1uX8Sj5uQYTQ`(listDraft, this.`f$1` as ListingSort?, this.`f$2`, this.`f$3`, this.`f$4`, mutableState, mutableState2, this.`f$7` as MutableState<*>?, this.`f$8`)
            }
            else -> {
                // Any id other than 0 lands here, which in practice means only id 1, since the
                // constructors set no other id.
                val bloodRequest = this.`f$0` as BloodRequest?
                val coroutineScope = this.`f$7` as CoroutineScope?
                val mutableState = this.`f$3`
                return `RequestDetailScreenKt$RequestDetailScreen$3`.`$r8$lambda$RVRRaC4WnyojDmJtPuvsDHdrFDA`(bloodRequest, this.`f$1` as Function1<*, *>?, this.`f$5` as Profile?, this.`f$6` as String?, this.`f$2`, coroutineScope, mutableState, this.`f$4`, this.`f$8` as MutableIntState?)
            }
        }
    }
}
