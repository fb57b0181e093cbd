/*
 * Holds three captured arguments, a changed-flags word and a classId. When invoked with a Composer
 * and an Int, it forwards all of them to one of eleven recompose functions chosen by classId. The
 * captured values are stored as Any? and cast to their real types only inside the chosen branch,
 * so one class can serve targets with different parameter types. A value that does not fit its
 * classId's branch fails only when the callback runs, as a ClassCastException.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Recomposition callback shared by several composables; classId selects the target.
class RxSendLambda0(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val changed: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Every branch casts p1 to Composer and p2 to Int. The captured changed word is passed on as
     * well, separate from the Int received at call time. For example, classId 3 calls
     * labReportActionsRecompose with first cast to LabOrder and second and third cast to
     * Function0.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            RxSendKt.rxSentRecompose(first as RxSent, second as Function0<Unit>, third as Function0<Unit>, changed, composer, intValue)
        }
        1 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            val text = third as String
            val changedFlags = changed
            // Casts such as List<String> or Function1<String, Unit> check only the erased type. A
            // list or function of another element type therefore passes here and can fail later
            // inside the target.
            AssistRightsKt.assistRightsRecompose(first as String, second as List<String>, text, changedFlags, composer, intValue)
        }
        2 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            val function = third as Function1<String, Unit>
            val changedFlags = changed
            DoctorPatientsKt.doctorPatientsRecompose(first as String, second as Function0<Unit>, function, changedFlags, composer, intValue)
        }
        3 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            LabReportActionsKt.labReportActionsRecompose(first as LabOrder, second as Function0<Unit>, third as Function0<Unit>, changed, composer, intValue)
        }
        4 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            LabScreensKt.labOrderRecompose(first as LabOrder, second as Function0<Unit>, third as Function1<LabOrder, Unit>, changed, composer, intValue)
        }
        5 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            MedAlarmDialogKt.medAlarmDialogRecompose(first as Rx, second as Function0<Unit>, third as Function0<Unit>, changed, composer, intValue)
        }
        6 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            MyPrescriptionsKt.rxTabRecompose(first as RxTab, second as Map<String?, RxTab>, third as Function1<RxTab, Unit>, changed, composer, intValue)
        }
        7 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            PharmacyOrderDialogsKt.pharmacyHomeRecompose(first as PharmacyHome, second as Function0<Unit>, third as Function0<Unit>, changed, composer, intValue)
        }
        8 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            RxPhotoOrderKt.photoOrderRecompose(first as String, second as Function0<Unit>, third as Function0<Unit>, changed, composer, intValue)
        }
        9 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            val function = third as Function0<Unit>
            val changedFlags = changed
            RxReviewsKt.reviewRecompose(first as RxReview, second as Function0<Unit>, function, changedFlags, composer, intValue)
        }
        else -> {
            // Every classId other than 0 through 9, negative ones included, lands here and reads
            // first as ReviewSettings.
            val composer = p1 as Composer
            val intValue = p2 as Int
            val function = third as Function0<Unit>
            val changedFlags = changed
            RxReviewsKt.reviewSettingsRecompose(first as ReviewSettings, second as Function0<Unit>, function, changedFlags, composer, intValue)
        }
    }
}
