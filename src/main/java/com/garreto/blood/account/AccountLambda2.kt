/*
 * Packs seven captured values plus changed and defaults for one of six composable calls chosen by
 * classId. Each constructor copies its arguments into fixed slots. Invoke then reads those slots
 * in the order its branch needs, casts them and appends the Composer and Int it was given. The
 * dedicated constructors set classId themselves and take their parameters in their target's order,
 * so each value lands in the slot that target reads.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.garreto.blood.ambulance.ambDriverTripLambda
import com.garreto.blood.ambulance.AmbDriving
import com.garreto.blood.ambulance.AmbDriverList
import com.garreto.blood.ambulance.TripPage
import com.garreto.blood.calls.callButtonsLambda
import com.garreto.blood.calls.CallEmphasis
import com.garreto.blood.doctor.homeBookListLambda
import com.garreto.blood.shop.stock.stockDraftLambda
import com.garreto.blood.shop.stock.StockDraft
import com.garreto.blood.shop.stock.StockItem

// Shared composable restart lambda with seven captured values; classId picks the target.
class AccountLambda2 : Function2<Any?, Any?, Any?> {
    /**
     * Decides which branch of invoke runs. Any value other than 0 to 4 selects stockDraftLambda.
     */
    val classId: Int
    /**
     * The slot names only label storage. Branches read the slots in different orders, so a value
     * must go into the slot its branch reads at the wanted position.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val sixth: Any?
    val fourth: Any?
    val seventh: Any?
    val fifth: Any?
    val changed: Int
    /**
     * Every branch passes changed and defaults unchanged as the last captured arguments, just
     * before the Composer and Int.
     */
    val defaults: Int

    /**
     * Fixes classId to 5. The parameters follow stockDraftLambda's order, which reads third,
     * sixth, fourth, seventh and fifth after the draft and item.
     */
    constructor(draft: StockDraft, item: StockItem, third: Function0<*>, sixth: Function1<*, *>, fourth: Function0<*>, seventh: Function1<*, *>, fifth: Function1<*, *>, changed: Int, defaults: Int) {
        classId = 5
        first = draft
        second = item
        this.third = third
        this.sixth = sixth
        this.fourth = fourth
        this.seventh = seventh
        this.fifth = fifth
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * This is the only constructor that takes classId as an argument, so it is the only one that
     * can produce classId 0 or 3. The slots are filled in plain numeric order.
     */
    constructor(first: String, second: Any?, third: Any?, fourth: Any?, fifth: Any?, sixth: Any?, seventh: Any?, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.seventh = seventh
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Fixes classId to 4. The parameter order matches homeBookListLambda, which reads sixth and
     * seventh before fourth and fifth.
     */
    constructor(first: String, second: Any?, third: List<*>, sixth: Function1<*, *>, seventh: Function1<*, *>, fourth: Modifier, fifth: String, changed: Int, defaults: Int) {
        classId = 4
        this.first = first
        this.second = second
        this.third = third
        this.sixth = sixth
        this.seventh = seventh
        this.fourth = fourth
        this.fifth = fifth
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Fixes classId to 2. The order matches ambDriverTripLambda, which reads fourth and fifth
     * before third.
     */
    constructor(first: String, second: String, fourth: AmbDriving, fifth: AmbDriverList, third: Function0<*>, sixth: String, seventh: TripPage, changed: Int, defaults: Int) {
        classId = 2
        this.first = first
        this.second = second
        this.fourth = fourth
        this.fifth = fifth
        this.third = third
        this.sixth = sixth
        this.seventh = seventh
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Fixes classId to 1. The second slot comes last because accountActionsLambda takes it as its
     * final Function1.
     */
    constructor(first: String, third: Function0<*>, fourth: Function0<*>, fifth: Function0<*>, sixth: Function1<*, *>, seventh: Function1<*, *>, second: Function1<*, *>, changed: Int, defaults: Int) {
        classId = 1
        this.first = first
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.seventh = seventh
        this.second = second
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val intValue = p2 as Int
        // If p1 is not a Composer or p2 is not an Int, the cast throws before any target runs.
        return when (classId) {
            // Reads all seven slots in numeric order, casting second to AccountInfo.
            0 -> accountInfoActionsLambda(
                first as String,
                second as AccountInfo,
                third as Function0<*>,
                fourth as Function0<*>,
                fifth as Function0<*>,
                sixth as Function1<*, *>,
                seventh as Function1<*, *>,
                changed,
                defaults,
                composer,
                intValue,
            )

            // Here second is read after seventh, so for this branch the order is first, third to
            // seventh, then second.
            1 -> accountActionsLambda(
                first as String,
                third as Function0<*>,
                fourth as Function0<*>,
                fifth as Function0<*>,
                sixth as Function1<*, *>,
                seventh as Function1<*, *>,
                second as Function1<*, *>,
                changed,
                defaults,
                composer,
                intValue,
            )

            // Here third is read after fourth and fifth, as the Function0 between the driver list
            // and the sixth string.
            2 -> ambDriverTripLambda(
                first as String,
                second as String,
                fourth as AmbDriving,
                fifth as AmbDriverList,
                third as Function0<*>,
                sixth as String,
                seventh as TripPage,
                changed,
                defaults,
                composer,
                intValue,
            )

            // Casts the first five slots to String, sixth to CallEmphasis and seventh to Modifier.
            3 -> callButtonsLambda(
                first as String,
                second as String,
                third as String,
                fourth as String,
                fifth as String,
                sixth as CallEmphasis,
                seventh as Modifier,
                changed,
                defaults,
                composer,
                intValue,
            )

            // The second slot goes through uncast, so any value, null included, is accepted here.
            4 -> homeBookListLambda(
                first as String,
                second,
                third as List<*>,
                sixth as Function1<*, *>,
                seventh as Function1<*, *>,
                fourth as Modifier,
                fifth as String,
                changed,
                defaults,
                composer,
                intValue,
            )

            else -> stockDraftLambda(
                first as StockDraft,
                second as StockItem,
                third as Function0<*>,
                sixth as Function1<*, *>,
                fourth as Function0<*>,
                seventh as Function1<*, *>,
                fifth as Function1<*, *>,
                changed,
                defaults,
                composer,
                intValue,
            )
        }
    }
}
