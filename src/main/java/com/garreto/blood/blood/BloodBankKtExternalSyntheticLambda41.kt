/*
 * Captures seven values, one of them a Boolean, behind a one-argument function. The argument is a
 * String for ids 0 and 2 and a LazyListScope for id 1. The general constructor stores its
 * arguments in field order under any id, while the second constructor fixes id 2 and scatters the
 * scope, context, store and states across the fields. invoke casts each field to what its branch's
 * handler takes and returns that handler's result.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ListingListKt
import com.garreto.blood.shop.offline.OfflineSalePanelKt
import com.garreto.blood.shop.offline.OfflineStore
import kotlinx.coroutines.CoroutineScope

class `BloodBankKt$$ExternalSyntheticLambda41` : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Boolean
    /**
     * Holds a Function0 for id 0, a List for id 1 and a Context for id 2.
     */
    @JvmField val `f$2`: Any?
    @JvmField val `f$3`: Any?
    @JvmField val `f$4`: Any?
    @JvmField val `f$5`: Any?
    @JvmField val `f$6`: Any?

    constructor(function: Function<*>?, z: Boolean, obj: Any?, obj2: Any?, obj3: Any?, obj4: Any?, obj5: Any?, i: Int) {
        this.`$r8$classId` = i
        this.`f$0` = function
        this.`f$1` = z
        this.`f$2` = obj
        this.`f$3` = obj2
        this.`f$4` = obj3
        this.`f$5` = obj4
        this.`f$6` = obj5
    }

    /**
     * Id 2 only: the OfflineStore goes to f$6 and the context to f$2, matching how the last branch
     * reads them.
     */
    constructor(coroutineScope: CoroutineScope?, context: Context?, offlineStore: OfflineStore?, z: Boolean, mutableState: MutableState<*>?, mutableState2: MutableState<*>?, mutableState3: MutableState<*>?) {
        this.`$r8$classId` = 2
        this.`f$0` = coroutineScope
        this.`f$2` = context
        this.`f$6` = offlineStore
        this.`f$1` = z
        this.`f$3` = mutableState
        this.`f$4` = mutableState2
        this.`f$5` = mutableState3
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(obj: Any?): Any? {
        when (this.`$r8$classId`) {
            0 -> {
                val str = obj as String?
                val mutableState = this.`f$4` as MutableState<*>?
                val mutableState2 = this.`f$5` as MutableState<*>?
                return BloodBankKt.`$r8$lambda$XaPbdAMUqxctBdoFli1o_NkiSqs`(this.`f$0` as Function0<*>?, this.`f$1`, this.`f$2` as Function0<*>?, this.`f$3` as MutableState<*>?, mutableState, mutableState2, this.`f$6` as MutableIntState?, str)
            }
            1 -> {
                // Id 1 passes f$0 to f$6 in field order and the list scope last. Its f$0 must be a
                // one-argument function, unlike id 0, which casts f$0 to Function0.
                val function2 = this.`f$6` as Function2<*, *, *>?
                val lazyListScope = obj as LazyListScope?
                val list = this.`f$2` as List<*>?
                val function22 = this.`f$4` as Function2<*, *, *>?
                val function23 = this.`f$5` as Function2<*, *, *>?
                return ListingListKt.`$r8$lambda$VChQJZ5M0zfyw4oclmi3z_qUjIU`(this.`f$0` as Function1<*, *>?, this.`f$1`, list, this.`f$3` as Function1<*, *>?, function22, function23, function2, lazyListScope)
            }
            else -> {
                // Any id other than 0 or 1 lands here, so a general-constructor instance given id
                // 2 must use the same field layout as the dedicated constructor.
                val str = obj as String?
                val offlineStore = this.`f$6` as OfflineStore?
                val mutableState = this.`f$3` as MutableState<*>?
                val mutableState2 = this.`f$4` as MutableState<*>?
                return OfflineSalePanelKt.`$r8$lambda$ycG0mwgrt62az15zRjo3pYiGNBA`(this.`f$0` as CoroutineScope?, this.`f$2` as Context?, offlineStore, this.`f$1`, mutableState, mutableState2, this.`f$5` as MutableState<*>?, str)
            }
        }
    }
}
