/*
 * Packs ten captured values for one of three no-argument callbacks, each with its own constructor
 * that fixes classId: 0 for MyPharmacyKt.myPharmacyLambdaF, 1 for
 * PharmacyListKt.pharmacyListLambda and 2 for DonationIntervalSettingKt.donationIntervalLambda.
 * The five typed state fields always hold states. The untyped slots arg0, arg6, arg7, arg8 and
 * arg9 carry different kinds of value for each constructor. invoke casts those slots back to what
 * the matching constructor stored, so a constructor and its branch must change together.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.settings.DonationIntervalSettingKt
import kotlinx.coroutines.CoroutineScope

class MyPharmacyExternalSyntheticLambda7 : Function0<Any?> {
    @JvmField val classId: Int
    @JvmField val arg0: Any?
    @JvmField val arg7: Any?
    @JvmField val state1: MutableState<*>
    @JvmField val state2: MutableState<*>
    @JvmField val state3: MutableState<*>
    @JvmField val state4: MutableState<*>
    @JvmField val state5: MutableState<*>
    @JvmField val arg6: Any?
    @JvmField val arg8: Any?
    @JvmField val arg9: Any?

    constructor(listDraft: ListDraft, listingSort: ListingSort, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, mutableState5: MutableState<*>, mutableState6: MutableState<*>, mutableState7: MutableState<*>, mutableState8: MutableState<*>) {
        this.classId = 1
        this.arg0 = listDraft
        this.arg7 = listingSort
        this.state1 = mutableState
        this.state2 = mutableState2
        this.state3 = mutableState3
        this.state4 = mutableState4
        this.state5 = mutableState5
        this.arg6 = mutableState6
        this.arg8 = mutableState7
        this.arg9 = mutableState8
    }

    /**
     * Selector 2 stores the String in arg6, Profile in arg8, List in arg7, the callback in arg9
     * and the scope in arg0, so the field order differs from the parameter order.
     */
    constructor(str: String, profile: Profile, mutableState: MutableState<*>, mutableState2: MutableState<*>, list: List<*>, mutableState3: MutableState<*>, function1: Function1<*, *>, scope: CoroutineScope, mutableState4: MutableState<*>, mutableState5: MutableState<*>) {
        this.classId = 2
        this.arg6 = str
        this.arg8 = profile
        this.state1 = mutableState
        this.state2 = mutableState2
        this.arg7 = list
        this.state3 = mutableState3
        this.arg9 = function1
        this.arg0 = scope
        this.state4 = mutableState4
        this.state5 = mutableState5
    }

    /**
     * Selector 0 stores the scope in arg0, the sixth and seventh states in arg6 and arg8, Pharmacy
     * in arg7 and the final callback in arg9.
     */
    constructor(scope: CoroutineScope, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, mutableState5: MutableState<*>, mutableState6: MutableState<*>, pharmacy: Pharmacy, mutableState7: MutableState<*>, function0: Function0<*>) {
        this.classId = 0
        this.arg0 = scope
        this.state1 = mutableState
        this.state2 = mutableState2
        this.state3 = mutableState3
        this.state4 = mutableState4
        this.state5 = mutableState5
        this.arg6 = mutableState6
        this.arg7 = pharmacy
        this.arg8 = mutableState7
        this.arg9 = function0
    }

    override fun invoke(): Any? {
        // Only 0, 1 and 2 can occur, since each constructor sets classId itself; 2 falls into the
        // else branch.
        when (this.classId) {
            0 -> return MyPharmacyKt.myPharmacyLambdaF(this.arg0 as CoroutineScope, this.state1, this.state2, this.state3, this.state4, this.state5, this.arg6 as MutableState<*>, this.arg7 as Pharmacy, this.arg8 as MutableState<*>, this.arg9 as Function0<*>)
            1 -> return PharmacyListKt.pharmacyListLambda(this.arg0 as ListDraft, this.arg7 as ListingSort, this.state1, this.state2, this.state3, this.state4, this.state5, this.arg6 as MutableState<*>, this.arg8 as MutableState<*>, this.arg9 as MutableState<*>)
            else -> return DonationIntervalSettingKt.donationIntervalLambda(this.arg6 as String, this.arg8 as Profile, this.state1, this.state2, this.arg7 as List<*>, this.state3, this.arg9 as Function1<*, *>, this.arg0 as CoroutineScope, this.state4, this.state5)
        }
    }
}
