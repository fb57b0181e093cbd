/*
 * Bundles six captured values and a classId into a no-argument handler. Invoking it casts the
 * values to the parameter types of one of sixteen click functions and calls that function. Which
 * slot holds which value differs per branch, so the constructors and the when in invoke must agree
 * slot by slot. Fixed-id constructors encode that mapping themselves, while the two generic ones
 * leave it to the caller.
 */
package com.garreto.blood.rx

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.pharmacy.Pharmacy
import kotlinx.coroutines.CoroutineScope

// Click handler shared by several dialogs; each constructor fills the captured values for its classId.
class RxSendLambda10 : Function0<Any?> {
    /**
     * Five constructors fix this (3, 4, 5, 9, 14), and the two seven-argument ones take it from
     * the caller. Any value outside 0 to 14 runs the else branch.
     */
    val classId: Int
    /**
     * Slot meaning depends on classId. The coroutine scope sits in first for most ids, but in
     * fifth for id 4 and in fourth for id 13 and the else branch.
     */
    val first: Any?
    val second: MutableState<*>
    /**
     * With no primary constructor, Kotlin requires every constructor to assign all seven vals, so
     * a new constructor must set each one.
     */
    val third: Any?
    val fourth: Any?
    val fifth: Any?
    val sixth: Any?

    constructor(context: Context, state: MutableState<*>, scope: CoroutineScope, state1: MutableState<*>, rx: Rx, function: Function1<*, *>) {
        // This matches branch 4: the Context goes in first, the scope in fifth and the Rx in
        // fourth, exactly where that branch casts them.
        classId = 4
        first = context
        second = state
        fifth = scope
        third = state1
        fourth = rx
        sixth = function
    }

    /**
     * A slot of the wrong type throws only at click time. Generic casts such as
     * MutableState<Boolean> check only the erased type.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> {
            val pharmacy = fifth as Pharmacy
            val scope = first as CoroutineScope
            // Branches 0 and 12 cast fourth to nullable Rx?, so null is allowed there. Non-null
            // casts elsewhere fail on a null slot.
            val rx = fourth as Rx?
            RxSendKt.onPharmacyChosen(scope, second as MutableState<Pharmacy?>, third as MutableState<List<Rx>>, rx, pharmacy, sixth as Function1<Rx, Unit>)
        }
        1 -> {
            val state = third as MutableState<String?>
            val order = fourth as LabOrder
            LabWithdrawDialogButtons.onWithdrawConfirm(first as CoroutineScope, second as MutableState<String?>, state, order, fifth as MutableState<Boolean>, sixth as Function0<Unit>)
        }
        2 -> {
            val state = third as MutableState<Boolean>
            val state1 = fourth as MutableState<String?>
            // Branch 2 takes no scope; first holds the chosen ListingSort.
            LabContentSortMenu.onSortSelected(first as ListingSort, second as MutableState<ListingSort>, state, state1, fifth as MutableState<Boolean>, sixth as MutableState<String>)
        }
        3 -> {
            val state = second as MutableState<Boolean>
            val state1 = third as MutableState<String?>
            val scope = first as CoroutineScope
            val function = sixth as Function1<Set<String>, Unit>
            RxClaimDialogButtons.onClaimConfirm(scope, state, state1, fourth as MutableState<Set<String>>, fifth as MutableState<Int>, function)
        }
        4 -> {
            val scope = fifth as CoroutineScope
            val state = third as MutableState<List<Pharmacy>>
            PharmacyPickDialogActions.onLocateClick(first as Context, second as MutableState<Boolean>, scope, state, fourth as Rx, sixth as Function1<Pharmacy, Unit>)
        }
        5 -> {
            val state = third as MutableState<Boolean>
            val state1 = fifth as MutableState<String?>
            PharmacyPickDialogActions.onConfirmClick(second as MutableState<Pharmacy?>, first as CoroutineScope, state, state1, fourth as Rx, sixth as Function1<Pharmacy, Unit>)
        }
        6 -> {
            val state = third as MutableState<String?>
            val function = fourth as Function2<String, String?, Unit>
            WithdrawDialogButtons.onWithdrawConfirm(first as CoroutineScope, second as MutableState<Boolean>, state, function, fifth as MutableState<String?>, sixth as Function0<Unit>)
        }
        7 -> {
            val state = third as MutableState<String?>
            val text = fourth as String
            RxAgainDialogButtons.onReorderConfirm(first as CoroutineScope, second as MutableState<Boolean>, state, text, fifth as PharmOption, sixth as Function0<Unit>)
        }
        8 -> {
            val state = third as MutableState<Boolean>
            val rx = fourth as Rx
            // fifth must hold a boxed Long; an Int stored there fails this cast.
            RxDetailDialogActions.onActionClick(first as CoroutineScope, second as MutableState<Boolean>, state, rx, fifth as Long, sixth as SnackbarHostState)
        }
        9 -> {
            val state = third as MutableState<String?>
            RxCodeOpensCardActions.onCodeSubmit(fourth as String, first as CoroutineScope, second as MutableState<Boolean>, state, sixth as Function1<String, Unit>, fifth as MutableState<String>)
        }
        10 -> {
            val state = second as MutableState<Uri?>
            val state1 = third as MutableState<String?>
            // Both launchers share an erased type, so swapping fourth (String input) and fifth
            // (Uri input) passes the cast but hands onTakePhotoClick the wrong launcher.
            PhotoOrderDialogActions.onTakePhotoClick(first as Context, fourth as ManagedActivityResultLauncher<String, Boolean>, state, state1, fifth as ManagedActivityResultLauncher<Uri, Boolean>, sixth as MutableState<Boolean>)
        }
        11 -> {
            val state = third as MutableState<String>
            val review = fourth as RxReview
            ReviewReadDialogButtons.onReplySubmit(first as CoroutineScope, second as MutableState<Boolean>, state, review, fifth as MutableState<String?>, sixth as Function0<Unit>)
        }
        12 -> {
            val state = third as MutableState<String?>
            val rx = fourth as Rx?
            PharmacySendDialogButtons.onSendConfirm(first as CoroutineScope, second as MutableState<Pharmacy?>, state, rx, fifth as Pharmacy, sixth as Function1<Rx, Unit>)
        }
        13 -> {
            val order = first as RxOrder
            val state = third as SnackbarHostState
            val scope = fourth as CoroutineScope
            // sixth must be a MutableIntState, not a MutableState.
            RxActivitySectionKt.onOrderAction(order, second as MutableState<Boolean>, state, scope, fifth as Context, sixth as MutableIntState)
        }
        14 -> {
            val scope = first as CoroutineScope
            val state = third as MutableState<Boolean>
            val state1 = fourth as MutableState<String?>
            RxDoctorTabKt.onDoctorTabRefresh(second as MutableState<Boolean>, state, state1, fifth as MutableState<String?>, sixth as MutableState<Boolean>, scope)
        }
        else -> {
            // Reached for ids above 14 or below 0; first is a String here.
            val lib = fifth as ExPhotoLib
            val state = second as MutableState<String?>
            val state1 = third as MutableState<Boolean>
            RxExercisesKt.onExercisePhotoClick(first as String, fourth as CoroutineScope, state, state1, lib, sixth as Function1<String, Unit>)
        }
    }

    /**
     * Fixes id 14: the five states fill second through sixth in argument order, and the scope goes
     * to first.
     */
    constructor(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, scope: CoroutineScope) {
        classId = 14
        second = state
        first = scope
        third = state1
        fourth = state2
        fifth = state3
        sixth = state4
    }

    constructor(state: MutableState<*>, scope: CoroutineScope, state1: MutableState<*>, state2: MutableState<*>, rx: Rx, function: Function1<*, *>) {
        classId = 5
        second = state
        first = scope
        third = state1
        fifth = state2
        fourth = rx
        sixth = function
    }

    /**
     * The slots follow argument order, so the caller must pick a classId whose branch fits these
     * values.
     */
    constructor(first: Any?, state: MutableState<*>, third: Any?, fourth: Any?, fifth: Any?, sixth: Any?, classId: Int) {
        this.classId = classId
        this.first = first
        second = state
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
    }

    /**
     * This differs from the previous constructor only in sending the second argument to fourth and
     * the two states to second and third.
     */
    constructor(first: Any?, fourth: Any?, state: MutableState<*>, state1: MutableState<*>, fifth: Any?, sixth: Any?, classId: Int) {
        this.classId = classId
        this.first = first
        this.fourth = fourth
        second = state
        third = state1
        this.fifth = fifth
        this.sixth = sixth
    }

    /**
     * Fixes id 9: the text goes to fourth, the function to sixth and the last state to fifth.
     */
    constructor(text: String, scope: CoroutineScope, state: MutableState<*>, state1: MutableState<*>, function: Function1<*, *>, state2: MutableState<*>) {
        classId = 9
        first = scope
        second = state
        third = state1
        fourth = text
        sixth = function
        fifth = state2
    }

    /**
     * Fixes id 3; the function, passed second, is stored in sixth.
     */
    constructor(scope: CoroutineScope, function: Function1<*, *>, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>) {
        classId = 3
        first = scope
        sixth = function
        second = state
        third = state1
        fourth = state2
        fifth = state3
    }
}
