/*
 * Runs one of 30 composable calls when Compose invokes it with a composer and an Int of change
 * flags, and classId picks which call. Three constructors fill the same five fields in different
 * layouts. The first puts the function in third. The second puts the plain value in third and the
 * function in second. The third fixes classId 19 with three callbacks. invoke casts its two Any?
 * arguments to Composer and Int, then casts first, second and third to the types the chosen call
 * expects, and passes fourth through unchanged. Each layout therefore has to match the branch its
 * classId selects.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer
import com.garreto.blood.account.correctionsProfileRestart
import com.garreto.blood.ambulance.AmbExpense
import com.garreto.blood.ambulance.ambExpenseListRestart
import com.garreto.blood.ambulance.ambExpenseRowRestart
import com.garreto.blood.chat.ChatMessage
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.chat.chatBubbleRestart
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.adaptiveChatPaneRestart
import com.garreto.blood.core.ui.bloodRequestCardRestart
import com.garreto.blood.doctor.appointment.ChamberForm
import com.garreto.blood.doctor.appointment.OnlinePay
import com.garreto.blood.doctor.appointment.chamberDaysRestart
import com.garreto.blood.doctor.appointment.chamberEditRestart
import com.garreto.blood.doctor.appointment.onlinePayRestart
import com.garreto.blood.doctor.packages.PkgSale
import com.garreto.blood.doctor.packages.PkgType
import com.garreto.blood.doctor.packages.myPackagesListRestart
import com.garreto.blood.doctor.packages.pkgQueueRestart
import com.garreto.blood.doctor.packages.pkgSaleRowRestart
import com.garreto.blood.doctor.packages.pkgTypeRowRestart
import com.garreto.blood.doctor.packages.proPayPartRestart
import com.garreto.blood.home.mainScreenRestart
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.receiptRowRestart
import com.garreto.blood.lab.labPanelRestart
import com.garreto.blood.lab.labPricesEditorRestart
import com.garreto.blood.labstock.LabSupplier
import com.garreto.blood.labstock.StockGood
import com.garreto.blood.labstock.labSupplierRowRestart
import com.garreto.blood.labstock.stockGoodRowRestart
import com.garreto.blood.listings.ListingType
import com.garreto.blood.listings.listingControlsRestart
import com.garreto.blood.listings.publicRatingsRestart
import com.garreto.blood.notify.notifySettingsRestart
import com.garreto.blood.pay.PayMethod
import com.garreto.blood.pay.PayRequest
import com.garreto.blood.pay.payMethodOptionRestart
import com.garreto.blood.pay.payRequestRowRestart
import com.garreto.blood.rx.Lab
import com.garreto.blood.work.MyBiz

// Shared restart lambda; classId selects which composable gets recomposed with the captured values.
class CampsLambda0 : Function2<Any?, Any?, Any?> {
    /**
     * Chooses the branch in invoke. 0 to 28 have their own branches, and every other value,
     * negative ones included, falls to the else branch.
     */
    val classId: Int
    /**
     * Every branch passes this as the first argument except branch 19, which passes it last.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Int

    /**
     * Stores the function in third and the other value in second. This layout suits branches that
     * read third as a callback, such as 0, 5 or 17.
     */
    constructor(first: Any?, second: Any?, function: Function<*>, fourth: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = function
        this.fourth = fourth
    }

    // Lists arrive with erased element types; List<Nothing> fits any expected element type.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // The class implements Function2 over Any?, so the composer and flags arrive untyped. The
        // value of the chosen call becomes the result.
        return when (this.classId) {
            // Takes a Camp, a no-argument callback in second and a one-argument callback in third.
            // This is the layout the first constructor produces.
            0 -> {
                // Each branch casts here, so a wrong argument type throws only after the branch is
                // chosen. A null changedArg throws on the Int cast.
                val composer = composerArg as Composer
                val changed = changedArg as Int
                campItemRestart(
                    first as Camp,
                    second as () -> Unit,
                    third as (Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a Profile and two no-argument callbacks. A null or mismatched field makes its
            // cast throw before the call runs.
            1 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                correctionsProfileRestart(
                    first as Profile,
                    second as () -> Unit,
                    third as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Reads third as a String and passes it before second. That value only lands in third
            // through the swapped constructor, for example (expense, label, onClick, n, 2, true).
            // The first constructor would leave a function there, and the String cast would throw.
            2 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                ambExpenseRowRestart(
                    first as AmbExpense,
                    third as String,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // The element type goes unchecked here. A wrong element fails only where the callee
            // reads it as its expected type.
            3 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                ambExpenseListRestart(
                    first as List<Nothing>,
                    second as () -> Unit,
                    third as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a BloodBank with two no-argument callbacks.
            4 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                bloodBankCardRestart(
                    first as BloodBank,
                    second as () -> Unit,
                    third as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a MyBiz, a no-argument callback in second and a one-argument callback in
            // third.
            5 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                bloodBankPageRestart(
                    first as MyBiz,
                    second as () -> Unit,
                    third as (Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a Camp like branch 0, but here third is a no-argument callback, so the same
            // Camp-plus-function layout cannot serve both branches.
            6 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                campCardRestart(
                    first as Camp,
                    second as () -> Unit,
                    third as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Reads an OrgMember from third, so this branch needs the swapped constructor. The
            // String in first comes before it.
            7 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                orgMemberRowRestart(
                    first as String,
                    third as OrgMember,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a ChatMessage with two no-argument callbacks.
            8 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                chatBubbleRestart(
                    first as ChatMessage,
                    second as () -> Unit,
                    third as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Passes third, a one-argument callback, before second, a no-argument callback. Both
            // are functions, so either constructor fits as long as the one-argument callback is
            // the one stored in third.
            9 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                adaptiveChatPaneRestart(
                    first as ChatNav.Target,
                    third as (Any?) -> Unit,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Reads third as a Double, which requires the swapped constructor. A boxed Double is
            // unboxed here, and a null would throw.
            10 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                bloodRequestCardRestart(
                    first as BloodRequest,
                    third as Double,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a list, a no-argument callback and a two-argument callback in third.
            11 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                chamberDaysRestart(
                    first as List<Nothing>,
                    second as () -> Unit,
                    third as (Any?, Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a String from first and a Profile from third. Only the swapped constructor
            // places a Profile in third.
            12 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                chamberEditRestart(
                    first as String,
                    third as Profile,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a String and an OnlinePay read from third, so this branch also needs the
            // swapped constructor.
            13 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                onlinePayRestart(
                    first as String,
                    third as OnlinePay,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes two lists, from first and third, and neither has its elements checked. Third
            // is a list rather than a function, so the object must come from the swapped
            // constructor.
            14 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                myPackagesListRestart(
                    first as List<Nothing>,
                    third as List<Nothing>,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a PkgSale in first and a list in third, which requires the swapped
            // constructor.
            15 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                pkgSaleRowRestart(
                    first as PkgSale,
                    third as List<Nothing>,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a PkgType with two no-argument callbacks.
            16 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                pkgTypeRowRestart(
                    first as PkgType,
                    second as () -> Unit,
                    third as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a list with a no-argument callback and a one-argument callback.
            17 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                pkgQueueRestart(
                    first as List<Nothing>,
                    second as () -> Unit,
                    third as (Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a ChamberForm and a String read from third, which requires the swapped
            // constructor.
            18 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                proPayPartRestart(
                    first as ChamberForm,
                    third as String,
                    second as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Reads the fields as third, second, first. That reverses how the last constructor
            // stores them, so CampsLambda0(f1, a, b, n) calls mainScreenRestart(f1, a, b, n,
            // composer, changed) in constructor order.
            19 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                mainScreenRestart(
                    third as (Any?) -> Unit,
                    second as () -> Unit,
                    first as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes an Invoice with two no-argument callbacks.
            20 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                receiptRowRestart(
                    first as Invoice,
                    second as () -> Unit,
                    third as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a Lab, a no-argument callback and a one-argument callback.
            21 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                labPanelRestart(
                    first as Lab,
                    second as () -> Unit,
                    third as (Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a list and two two-argument callbacks, from second and third.
            22 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                labPricesEditorRestart(
                    first as List<Nothing>,
                    second as (Any?, Any?) -> Unit,
                    third as (Any?, Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a StockGood, a no-argument callback and a one-argument callback.
            23 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                stockGoodRowRestart(
                    first as StockGood,
                    second as () -> Unit,
                    third as (Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a LabSupplier, a no-argument callback and a one-argument callback.
            24 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                labSupplierRowRestart(
                    first as LabSupplier,
                    second as () -> Unit,
                    third as (Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Second holds a ListingType instead of a function, and third holds the callback. This
            // matches the first constructor.
            25 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                listingControlsRestart(
                    first as List<Nothing>,
                    second as ListingType,
                    third as (Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes a String, a no-argument callback and a two-argument callback in third.
            26 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                publicRatingsRestart(
                    first as String,
                    second as () -> Unit,
                    third as (Any?, Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Passes third, a one-argument callback, before second, a two-argument callback.
            // Either constructor fits if the callbacks are stored in those slots.
            27 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                notifySettingsRestart(
                    first as Profile,
                    third as (Any?) -> Unit,
                    second as (Any?, Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            // Takes two PayMethod values, from first and second, plus a one-argument callback in
            // third.
            28 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                payMethodOptionRestart(
                    first as PayMethod,
                    second as PayMethod,
                    third as (Any?) -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
            else -> {
                // Serves classId 29 and any unlisted value, so an out-of-range classId reaches
                // payRequestRowRestart. If the fields are not a PayRequest and two functions, the
                // casts throw.
                val composer = composerArg as Composer
                val changed = changedArg as Int
                payRequestRowRestart(
                    first as PayRequest,
                    second as () -> Unit,
                    third as () -> Unit,
                    fourth,
                    composer,
                    changed,
                )
            }
        }
    }

    // Same arguments as above, but the object goes to third and the function to second.
    constructor(first: Any?, third: Any?, function: Function<*>, fourth: Int, classId: Int, swapped: Boolean) {
        // Branches 2, 7, 10, 12, 13, 14, 15 and 18 read a plain value from third. Only this layout
        // puts it there, because the other constructor fills third with the function.
        this.classId = classId
        this.first = first
        this.third = third
        this.second = function
        this.fourth = fourth
    }

    /**
     * Fixes classId 19. It stores the one-argument callback in third, the first no-argument
     * callback in second and the last one in first.
     */
    constructor(function: Function1<*, *>, function1: Function0<*>, function2: Function0<*>, fourth: Int) {
        this.classId = 19
        this.third = function
        this.second = function1
        this.first = function2
        this.fourth = fourth
    }
}
