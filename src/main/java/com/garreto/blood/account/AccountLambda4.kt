/*
 * Holds one captured string and a changed value. When invoked with a Composer and an Int, it
 * passes all four to one of seventeen text composables chosen by classId. Every target takes the
 * same arguments in the same order, so classId alone decides which runs.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composer

import com.garreto.blood.admin.adminMobileTextLambda
import com.garreto.blood.chat.chatScreensTextLambda
import com.garreto.blood.listings.filterBarTextLambda
import com.garreto.blood.listings.listingDetailTextLambda
import com.garreto.blood.shop.counter.deskScreensTextLambda
import com.garreto.blood.support.supportTextLambda
import com.garreto.blood.work.report.homeLogTextLambda
import com.garreto.blood.work.report.reportsTextFirstLambda
import com.garreto.blood.work.report.reportsTextSecondLambda
import com.garreto.blood.work.report.reportsTextThirdLambda
import com.garreto.blood.work.report.reportsTextFourthLambda
import com.garreto.blood.work.report.reportsTextFifthLambda
import com.garreto.blood.work.report.reportsTextSixthLambda
import com.garreto.blood.work.report.reportsTextSeventhLambda

// Shared composable restart lambda capturing one string; classId picks the target.
class AccountLambda4(
    val text: String,
    val changed: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A p1 that is not a Composer, or a p2 that is not an Int, makes the cast throw before any
        // target runs.
        val composer = p1 as Composer
        val intValue = p2 as Int
        // Each classId from 0 to 15 selects one fixed target. Any other value, negatives included,
        // falls through to reportsTextSeventhLambda.
        return when (classId) {
            0 -> accountTextFirstLambda(text, changed, composer, intValue)
            1 -> accountTextSecondLambda(text, changed, composer, intValue)
            2 -> careAccessLambda(text, changed, composer, intValue)
            3 -> adminMobileTextLambda(text, changed, composer, intValue)
            4 -> chatScreensTextLambda(text, changed, composer, intValue)
            5 -> filterBarTextLambda(text, changed, composer, intValue)
            6 -> listingDetailTextLambda(text, changed, composer, intValue)
            7 -> deskScreensTextLambda(text, changed, composer, intValue)
            8 -> supportTextLambda(text, changed, composer, intValue)
            9 -> homeLogTextLambda(text, changed, composer, intValue)
            // Values 10 to 15 and the fallback cover the seven report text composables in the
            // order their names count up.
            10 -> reportsTextFirstLambda(text, changed, composer, intValue)
            11 -> reportsTextSecondLambda(text, changed, composer, intValue)
            12 -> reportsTextThirdLambda(text, changed, composer, intValue)
            13 -> reportsTextFourthLambda(text, changed, composer, intValue)
            14 -> reportsTextFifthLambda(text, changed, composer, intValue)
            15 -> reportsTextSixthLambda(text, changed, composer, intValue)
            else -> reportsTextSeventhLambda(text, changed, composer, intValue)
        }
    }
}
