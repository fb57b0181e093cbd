/*
 * Compose content lambda class shared by eleven bodies across several screens. Each body gets the
 * same number, text, detail, changed, composer and int in one fixed order, and classId picks the
 * body.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer

import com.garreto.blood.ambulance.AmbulanceRequestScreenKt
import com.garreto.blood.calls.CallActivityKt
import com.garreto.blood.community.CommunityKt
import com.garreto.blood.doctor.SafetyCheckinKt
import com.garreto.blood.invoice.CashCountKt
import com.garreto.blood.invoice.InvoiceFormsKt
import com.garreto.blood.rx.RxPhotoOrderKt
import com.garreto.blood.work.MyWorkTabsKt

import kotlin.jvm.functions.Function2

// Shared lambda class; classId selects which body runs.
class CommonLambda20(val number: Int, val text: String, val detail: String, val changed: Int, val classId: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int){
        // Ids 5 and 6 both go to CashCountKt, and 8 and 9 both go to RxPhotoOrderKt, but each
        // reaches a different body; any id outside 0 to 9 runs the MyWorkTabsKt body.
        when(classId){
            0 -> CommonKt.`$r8$lambda$uQSfjOwZ0x06vRD19n9Uv7XHZ2s`(number, text, detail, changed, p1, p2)
            1 -> AmbulanceRequestScreenKt.`$r8$lambda$q4dvxaMGyXzQHHxEO5chzKifwbU`(number, text, detail, changed, p1, p2)
            2 -> CallActivityKt.`$r8$lambda$ypr97k5fM4H6wPl4Ln48sK6zjCc`(number, text, detail, changed, p1, p2)
            3 -> CommunityKt.`$r8$lambda$OfXeyDpzJprbQm2ZKXOjahocmMQ`(number, text, detail, changed, p1, p2)
            4 -> SafetyCheckinKt.`$r8$lambda$AT_hRuZ008LhbhODKr9HM9RWVUk`(number, text, detail, changed, p1, p2)
            5 -> CashCountKt.`$r8$lambda$cr6qQtWUbZ1lyCo_SVEH0WMCxag`(number, text, detail, changed, p1, p2)
            6 -> CashCountKt.`$r8$lambda$h5vyhQZNtz6PSBkN_UtRFweeBWw`(number, text, detail, changed, p1, p2)
            7 -> InvoiceFormsKt.`$r8$lambda$A8Ac6MWnyzTWkjWbAiBKDLhppio`(number, text, detail, changed, p1, p2)
            8 -> RxPhotoOrderKt.`$r8$lambda$xWtQ8m7lDGx2e9u34ZbvYHrSRyQ`(number, text, detail, changed, p1, p2)
            9 -> RxPhotoOrderKt.`$r8$lambda$ReZqJEVAB1ZZy3AHeFHcQ3ZyXmU`(number, text, detail, changed, p1, p2)
            else -> MyWorkTabsKt.`$r8$lambda$cjJyG8MRdg_IpxtTh9I94JfrYxs`(number, text, detail, changed, p1, p2)
        }
    }

    /**
     * Takes the two strings first and the number third, then reorders them into the primary
     * constructor; for example ("a", "b", 3, 0, 5) stores number 3, text "a" and detail "b" and
     * runs the first CashCountKt body. Because the parameter types differ by position, each
     * argument order picks one constructor.
     */
    constructor(text: String, detail: String, number: Int, changed: Int, classId: Int) : this(number, text, detail, changed, classId)
}
