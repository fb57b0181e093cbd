/*
 * Holds three untyped captured values plus two ints, and replays one of twenty-five functions when
 * invoked with a Composer and an Int. The primary constructor stores the values in the slot order
 * that invoke reads. The secondary constructors take arguments in other orders and shuffle them
 * into firstArg, secondArg and thirdArg, and three of them also fix kind. Invoke casts each slot
 * to the type the chosen branch expects, so the slot contents must match the kind set at
 * construction. A mismatch shows up only when invoke runs, not when the object is built.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.garreto.blood.admin.adminMobileEntry
import com.garreto.blood.ambulance.ExpensePage
import com.garreto.blood.ambulance.expensePageContent
import com.garreto.blood.ambulance.schedPatientList
import com.garreto.blood.ambulance.ambulanceFinderContent
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.Camp
import com.garreto.blood.blood.EmergencyAppeal
import com.garreto.blood.blood.MemberPage
import com.garreto.blood.blood.OrgPreview
import com.garreto.blood.blood.campContent
import com.garreto.blood.blood.bloodBankContent
import com.garreto.blood.blood.emergencyAppealContent
import com.garreto.blood.blood.orgPreviewContent
import com.garreto.blood.blood.memberPageContent
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.chat.chatTargetContent
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.titledActionContent
import com.garreto.blood.core.ui.titledActionButton
import com.garreto.blood.doctor.Provider
import com.garreto.blood.doctor.appointment.providerDetailContent
import com.garreto.blood.invoice.DayEndSummary
import com.garreto.blood.invoice.dayEndSummaryContent
import com.garreto.blood.listings.listingFilterContent
import com.garreto.blood.shop.barcode.productBarcodeContent
import com.garreto.blood.shop.stock.Supplier
import com.garreto.blood.shop.stock.SupplierAccount
import com.garreto.blood.shop.stock.supplierAccountContent
import com.garreto.blood.work.HubCall
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.WorkSummary
import com.garreto.blood.work.hubCallContent
import com.garreto.blood.work.workListDetailContent
import com.garreto.blood.work.info.workSummaryContent

import java.io.Serializable

// Recomposition lambda; `kind` selects the composable and how the three captured values map to its parameters.
class RxPaperLambda8(
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val index: Int,
    val extra: Int,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Takes index first and needs a Serializable first slot and a function in the third. Kind is
     * left to the caller, who must pick a branch that expects those types.
     */
    constructor(index: Int, firstArg: Serializable, secondArg: Any?, thirdArg: Function<*>, extra: Int, kind: Int) :
        this(firstArg, secondArg, thirdArg, index, extra, kind)

    /**
     * Fixes kind 6 and stores the title in firstArg and the bank in secondArg, the order branch 6
     * reads back. For example, (bank, "A", 1 to 2, 3, 0) ends as bloodBankContent(bank, "A", 1 to
     * 2, 3, 0, composer, changed).
     */
    constructor(bank: BloodBank, title: String, pair: Pair<*, *>, index: Int, extra: Int) :
        this(title, bank, pair, index, extra, 6)

    /**
     * Fixes kind 13 and keeps provider, onBack and onSelect in slot order; branch 13 passes index
     * second, between provider and onBack.
     */
    constructor(provider: Provider, index: Int, onBack: Function0<*>, onSelect: Function1<*, *>, extra: Int) :
        this(provider, onBack, onSelect, index, extra, 13)

    /**
     * Fixes kind 22 and moves the call into thirdArg; branch 22 moves it back to the front of
     * hubCallContent's arguments.
     */
    constructor(call: HubCall, firstArg: String, secondArg: String, index: Int, extra: Int) :
        this(firstArg, secondArg, call, index, extra, 22)

    /**
     * Puts the string in firstArg and the function in secondArg. Branches 4 and 20 use this layout
     * and pass the firstArg string last.
     */
    constructor(function: Function<*>, thirdArg: Any?, firstArg: String, index: Int, extra: Int, kind: Int) :
        this(firstArg, function, thirdArg, index, extra, kind)

    /**
     * p1 must be the Composer, and p2 the Int passed through as the last argument of every branch;
     * a null or other type makes the cast throw.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Any kind outside 0 to 23, negatives included, falls to workSummaryContent.
        return when (kind) {
            0 -> paperColoredLabel(firstArg as String, secondArg as String, thirdArg as Color, index, extra, p1 as Composer, p2 as Int)
            // secondArg is cast to Int?, so a null is accepted here, unlike the non-null casts in
            // the other branches.
            1 -> adminMobileEntry(index, firstArg as String, secondArg as Int?, thirdArg as Function0<Unit>, extra, p1 as Composer, p2 as Int)
            // The cast to List<Any?> checks only that the value is a List; element types are not
            // checked at this point.
            2 -> expensePageContent(firstArg as String, secondArg as List<Any?>, thirdArg as ExpensePage, index, extra, p1 as Composer, p2 as Int)
            3 -> schedPatientList(firstArg as String, secondArg as Function0<Unit>, thirdArg as List<Any?>, index, extra, p1 as Composer, p2 as Int)
            // Slots are read out of order: the function slots come first and the firstArg string
            // is passed third.
            4 -> ambulanceFinderContent(secondArg as Function0<Unit>, thirdArg as Function2<String, String, Unit>, firstArg as String, index, extra, p1 as Composer, p2 as Int)
            5 -> campContent(firstArg as String, secondArg as Function0<Unit>, thirdArg as Camp, index, extra, p1 as Composer, p2 as Int)
            // secondArg and firstArg are swapped back here, matching the BloodBank constructor.
            // The Pair<Int, Int> cast checks only that the value is a Pair.
            6 -> bloodBankContent(secondArg as BloodBank, firstArg as String, thirdArg as Pair<Int, Int>, index, extra, p1 as Composer, p2 as Int)
            7 -> emergencyAppealContent(firstArg as EmergencyAppeal, secondArg as Function1<Any?, Unit>, thirdArg as Function0<Unit>, index, extra, p1 as Composer, p2 as Int)
            8 -> orgPreviewContent(firstArg as String, secondArg as Function0<Unit>, thirdArg as OrgPreview, index, extra, p1 as Composer, p2 as Int)
            9 -> memberPageContent(firstArg as String, secondArg as String, thirdArg as MemberPage, index, extra, p1 as Composer, p2 as Int)
            10 -> chatTargetContent(firstArg as ChatNav.Target, secondArg as Function0<Unit>, thirdArg as Function2<Any?, Any?, Unit>, index, extra, p1 as Composer, p2 as Int)
            11 -> titledActionContent(firstArg as String, secondArg as Function0<Unit>, thirdArg as Function3<String, String, String, Unit>, index, extra, p1 as Composer, p2 as Int)
            12 -> titledActionButton(firstArg as String, secondArg as Function0<Unit>, thirdArg as Modifier, index, extra, p1 as Composer, p2 as Int)
            // Index goes second, between the provider and onBack, not after the three slots.
            13 -> providerDetailContent(firstArg as Provider, index, secondArg as Function0<Unit>, thirdArg as Function1<List<String>, Unit>, extra, p1 as Composer, p2 as Int)
            14 -> dayEndSummaryContent(firstArg as String, secondArg as String, thirdArg as DayEndSummary, index, extra, p1 as Composer, p2 as Int)
            15 -> listingFilterContent(firstArg as String, secondArg as Modifier, thirdArg as Function2<String, String, Unit>, index, extra, p1 as Composer, p2 as Int)
            16 -> myPrescriptionsContent(firstArg as Profile, secondArg as Function0<Unit>, thirdArg as Function1<Modifier, Unit>, index, extra, p1 as Composer, p2 as Int)
            17 -> pharmOrderDialogContent(firstArg as PharmOrder, secondArg as Function0<Unit>, thirdArg as Function0<Unit>, index, extra, p1 as Composer, p2 as Int)
            // Index leads the argument list, and firstArg must be a Pair of a label string and an
            // ImageVector.
            18 -> pharmOrderOptionContent(index, firstArg as Pair<String, androidx.compose.ui.graphics.vector.ImageVector>, secondArg as Function1<Any?, Unit>, thirdArg as Function1<Any?, Unit>, extra, p1 as Composer, p2 as Int)
            19 -> photoOrderContent(firstArg as PharmOrder, secondArg as Function0<Unit>, thirdArg as List<Any?>, index, extra, p1 as Composer, p2 as Int)
            // As in branch 4, the two function and Modifier slots come first and the firstArg
            // string is passed third.
            20 -> productBarcodeContent(secondArg as Function1<Any?, Unit>, thirdArg as Modifier, firstArg as String, index, extra, p1 as Composer, p2 as Int)
            21 -> supplierAccountContent(firstArg as Supplier, secondArg as SupplierAccount, thirdArg as Function0<Unit>, index, extra, p1 as Composer, p2 as Int)
            // thirdArg is passed first, matching the HubCall constructor's placement of the call.
            22 -> hubCallContent(thirdArg as HubCall, firstArg as String, secondArg as String, index, extra, p1 as Composer, p2 as Int)
            23 -> workListDetailContent(firstArg as Modifier, secondArg as Function2<String, String, Unit>, thirdArg as Function3<String, String, Double, Unit>, index, extra, p1 as Composer, p2 as Int)
            else -> workSummaryContent(firstArg as MyBiz, secondArg as Function0<Unit>, thirdArg as WorkSummary, index, extra, p1 as Composer, p2 as Int)
        }
    }
}
