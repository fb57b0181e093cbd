/*
 * Packs up to five captured arguments plus changed. When invoked with a Composer and an Int, it
 * calls one of thirteen composable bodies selected by classId. Each public constructor takes a
 * target's arguments in that target's parameter order and scatters them into first to fifth, and
 * the matching branch in invoke gathers them back into that order. Changing a constructor's slot
 * layout without its branch, or the reverse, either throws at a cast or, where two slots share a
 * type, silently swaps values.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.ambulance.AmbPapersKt
import com.garreto.blood.ambulance.Ambulance
import com.garreto.blood.ambulance.AmbulanceEditDialogKt
import com.garreto.blood.ambulance.AmbulanceRequestScreenKt
import com.garreto.blood.ambulance.CarPapers
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.BloodBankKt
import com.garreto.blood.blood.RequestDetailScreenKt
import com.garreto.blood.calls.CallSafetyKt
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.FeeScale
import com.garreto.blood.doctor.packages.PackagesPaneKt
import com.garreto.blood.doctor.packages.PkgSale
import com.garreto.blood.lab.CollectorVisit
import com.garreto.blood.lab.CollectorVisitsKt
import com.garreto.blood.labstock.LabStockCan
import com.garreto.blood.labstock.LabStockItemsKt
import com.garreto.blood.labstock.StockLot
import com.garreto.blood.listings.ListingFilterSheetKt
import com.garreto.blood.shop.counter.DeskDevice
import com.garreto.blood.shop.counter.DeskPerson
import com.garreto.blood.shop.counter.DeskScreensKt

/** Holds captured composable arguments and forwards to one of several lambda bodies chosen by [classId]. */
class RxExercisesLambda2 private constructor(
    val classId: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val changed: Int
) : (Any?, Any?) -> Any? {
    /**
     * Worked trace for id 8: visit goes to fourth, text to first, firstAction to third and
     * secondAction to second. Branch 8 reads fourth, first, third, second, fifth, so the target
     * receives visit, text, firstAction, secondAction, callback exactly as passed here.
     */
    constructor(
        visit: CollectorVisit?,
        text: String?,
        firstAction: Function1<*, *>?,
        secondAction: Function1<*, *>?,
        callback: Function0<*>?,
        changed: Int
    ) : this(8, text, secondAction, firstAction, visit, callback, changed)

    /**
     * For id 11 the branch reads fourth, second, first, fifth, third, which restores rx, profile,
     * text, callback, action.
     */
    constructor(
        rx: Rx?,
        profile: Profile?,
        text: String?,
        callback: Function0<*>?,
        action: Function1<*, *>?,
        changed: Int
    ) : this(11, text, profile, action, rx, callback, changed)

    /**
     * Id 12 has no branch of its own and is served by the final else, which reads the slots back
     * as device, person, text, action, callback.
     */
    constructor(
        device: DeskDevice?,
        person: DeskPerson?,
        text: String?,
        action: Function2<*, *, *>?,
        callback: Function0<*>?,
        changed: Int
    ) : this(12, text, person, action, device, callback, changed)

    /**
     * Branches 1, 2, 4, 6 and 10 read first, fourth, second, third, fifth, so they receive value,
     * otherValue, extra, handler, function in this order. With any other classId the arguments
     * arrive reordered.
     */
    constructor(
        value: Any?,
        otherValue: Any?,
        extra: Any?,
        handler: Any?,
        function: Function<*>?,
        changed: Int,
        classId: Int
    ) : this(classId, value, extra, handler, otherValue, function, changed)

    /**
     * Branches 7 and 9 read fourth, first, second, third, fifth, which restores value, text,
     * extra, firstCallback, secondCallback. The classId passed in is not checked against those
     * two.
     */
    constructor(
        value: Any?,
        text: String?,
        extra: Any?,
        firstCallback: Function0<*>?,
        secondCallback: Function0<*>?,
        changed: Int,
        classId: Int
    ) : this(classId, text, extra, firstCallback, value, secondCallback, changed)

    /**
     * Branch 5 reads first, fourth, third, second, fifth, giving text, profile, firstAction,
     * secondAction, callback.
     */
    constructor(
        text: String?,
        profile: Profile?,
        firstAction: Function1<*, *>?,
        secondAction: Function1<*, *>?,
        callback: Function0<*>?,
        changed: Int
    ) : this(5, text, secondAction, firstAction, profile, callback, changed)

    /**
     * Branch 3 swaps third and fourth on read, undoing the swap made here, so the target sees
     * text, list, otherText, callback, action.
     */
    constructor(
        text: String?,
        list: List<*>?,
        otherText: String?,
        callback: Function0<*>?,
        action: Function2<*, *, *>?,
        changed: Int
    ) : this(3, text, list, callback, otherText, action, changed)

    /**
     * For branch 0 the layout is the identity: every slot is read back in the order stored.
     */
    constructor(
        text: String?,
        list: List<*>?,
        action: Function1<*, *>?,
        otherText: String?,
        modifier: Modifier?,
        changed: Int
    ) : this(0, text, list, action, otherText, modifier, changed)

    override fun invoke(o: Any?, o1: Any?): Any? {
        // The Composer cast accepts null, but the Int cast is non-null, so a null or non-Int
        // second argument throws before any branch runs.
        val composer = o as Composer?
        val intValue = o1 as Int
        // changed is passed unaltered to every branch together with the call's Int. Ids 12 and
        // above, and negatives, all go to the DeskScreensKt body.
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$c9KVMlpZ7_s7hT_aeETgsJiebwA`(
                first as String?, second as List<*>?, third as Function1<*, *>?, fourth as String?,
                fifth as Modifier?, changed, composer, intValue
            )
            1 -> AmbPapersKt.`$r8$lambda$qNJIeA_VCzWU9X_Gp5xc1I8cOiM`(
                first as String?, fourth as String?, second as CarPapers?, third as Function0<*>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
            2 -> AmbulanceEditDialogKt.`$r8$lambda$yDneB41ILbKuHGWmuVJgg0qnttY`(
                first as Ambulance?, fourth as Profile?, second as Function0<*>?, third as Function1<*, *>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
            3 -> AmbulanceRequestScreenKt.`$r8$lambda$eZ7QE1mMUCc_OVtIgXNsA8YPuVY`(
                first as String?, second as List<*>?, fourth as String?, third as Function0<*>?,
                fifth as Function2<*, *, *>?, changed, composer, intValue
            )
            4 -> BloodBankKt.`$r8$lambda$0FGmP2Lwx64VVYXIqV6EMON_Oqg`(
                first as BloodBank?, fourth as Profile?, second as Function0<*>?, third as Function1<*, *>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
            5 -> RequestDetailScreenKt.`$r8$lambda$Dg6fAg5vuUTPkbzxAwExCgE6t3w`(
                first as String?, fourth as Profile?, third as Function1<*, *>?, second as Function1<*, *>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
            6 -> CallSafetyKt.`$r8$lambda$t7KRWFDZAGqccpNFfG8_Qh0OMK4`(
                first as String?, fourth as String?, second as String?, third as Function0<*>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
            7 -> PackagesPaneKt.`$r8$lambda$O3qSoVUKcTkjuo97cme5_fjVPHQ`(
                fourth as PkgSale?, first as String?, second as List<*>?, third as Function0<*>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
            8 -> CollectorVisitsKt.`$r8$lambda$B6V_7chnw20oMx_cIzFHsSeuEZU`(
                fourth as CollectorVisit?, first as String?, third as Function1<*, *>?, second as Function1<*, *>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
            9 -> LabStockItemsKt.`$r8$lambda$L7pXYkfZO3pBi0bV7FlCJicMdgk`(
                fourth as StockLot?, first as String?, second as LabStockCan?, third as Function0<*>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
            // Branch 10 casts second and third to nullable Int, so those slots may hold null
            // without failing.
            10 -> ListingFilterSheetKt.`$r8$lambda$_F3ntFoKkuITU2vd0pCTdt9SYZI`(
                first as String?, fourth as FeeScale.Scale?, second as Int?, third as Int?,
                fifth as Function2<*, *, *>?, changed, composer, intValue
            )
            11 -> RxActivitySectionKt.`$r8$lambda$LvkKEtedg6PZePh4f8JqQUVcem0`(
                fourth as Rx?, second as Profile?, first as String?, fifth as Function0<*>?,
                third as Function1<*, *>?, changed, composer, intValue
            )
            else -> DeskScreensKt.`$r8$lambda$ltN_KS41xelXxTu8PjstZskHARY`(
                fourth as DeskDevice?, second as DeskPerson?, first as String?, third as Function2<*, *, *>?,
                fifth as Function0<*>?, changed, composer, intValue
            )
        }
    }
}
