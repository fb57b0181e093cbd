/*
 * A two-argument function object. Its invoke takes a Composer and an Int and passes them, after
 * seven captured values, to one of nine functions in lab, ambulance, bank offer, common UI, lab
 * stock, listing filter, pharmacy and days-off code. Six constructors fill the same seven slots in
 * different orders, and what each slot holds depends on `$r8$classId`. invoke casts every slot
 * back to the type its chosen target expects, so a constructor must be paired with an id whose
 * target suits its slot layout, or a cast fails.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.ambulance.AmbTripHistoryKt
import com.garreto.blood.ambulance.TripPage
import com.garreto.blood.blood.BankOffersKt
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.CommonKt
import com.garreto.blood.labstock.LabStockPaneKt
import com.garreto.blood.listings.ListingFilterSheetKt
import com.garreto.blood.pharmacy.MyPharmacyKt
import com.garreto.blood.pharmacy.Pharmacy
import com.garreto.blood.work.settings.DaysOffPartKt

class `LabScreensKt$$ExternalSyntheticLambda39` : Function2<Any?, Any?, Any?> {
    /**
     * Four constructors hard-code this id (1, 3, 5 and 8); the other two take it from the caller
     * as their last argument.
     */
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$4`: Boolean
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$3`: Any?
    @JvmField val `f$5`: Int
    @JvmField val `f$6`: Int

    /**
     * Sets id 3. The second parameter goes to f$2 and the third to f$1, and invoke passes f$2
     * before f$1, so CommonKt gets the three functions in constructor order.
     */
    constructor(request: BloodRequest?, function: Function0<*>?, function1: Function0<*>?, function2: Function0<*>?, z: Boolean, i: Int, i1: Int) {
        `$r8$classId` = 3
        `f$0` = request
        `f$2` = function
        `f$1` = function1
        `f$3` = function2
        `f$4` = z
        `f$5` = i
        `f$6` = i1
    }

    /**
     * Sets id 5. The two leading Ints land in f$5 and f$6, which invoke passes after the Boolean
     * and the three other values, so the target receives (s, z, s1, s2, function, i, i1).
     */
    constructor(i: Int, i1: Int, s: String?, s1: String?, s2: String?, function: Function1<*, *>?, z: Boolean) {
        `$r8$classId` = 5
        `f$0` = s
        `f$4` = z
        `f$1` = s1
        `f$2` = s2
        `f$3` = function
        `f$5` = i
        `f$6` = i1
    }

    /**
     * The id comes from the caller. Slots are filled in parameter order, with f$2 always holding a
     * Function0. Ids 0, 4 and 7 read f$2 that way and f$0 to f$3 in slot order.
     */
    constructor(o: Any?, o1: Any?, function: Function0<*>?, o2: Any?, z: Boolean, i: Int, i1: Int, i2: Int) {
        `$r8$classId` = i2
        `f$0` = o
        `f$1` = o1
        `f$2` = function
        `f$3` = o2
        `f$4` = z
        `f$5` = i
        `f$6` = i1
    }

    /**
     * Sets id 8, which has no branch of its own and so reaches DaysOffPartKt through else. That
     * target receives (s, s1, z, s2, function, i, i1), the constructor's own order.
     */
    constructor(s: String?, s1: String?, z: Boolean, s2: String?, function: Function0<*>?, i: Int, i1: Int) {
        `$r8$classId` = 8
        `f$0` = s
        `f$1` = s1
        `f$4` = z
        `f$3` = s2
        `f$2` = function
        `f$5` = i
        `f$6` = i1
    }

    /**
     * The id comes from the caller. o is stored in f$3 and o1 in f$2. Ids 2 and 6 read f$3 as a
     * Function1 or an Int? and f$2 as a List or a Function0.
     */
    constructor(s: String?, z: Boolean, s1: String?, o: Any?, o1: Any?, i: Int, i1: Int, i2: Int) {
        `$r8$classId` = i2
        `f$0` = s
        `f$4` = z
        `f$1` = s1
        `f$3` = o
        `f$2` = o1
        `f$5` = i
        `f$6` = i1
    }

    /**
     * Sets id 1. For this id invoke passes f$4 first, so AmbTripHistoryKt receives the arguments
     * exactly in constructor order.
     */
    constructor(z: Boolean, list: List<*>?, set: Set<*>?, page: TripPage?, integer: Int?, i: Int, i1: Int) {
        `$r8$classId` = 1
        `f$4` = z
        `f$0` = list
        `f$1` = set
        `f$2` = page
        `f$3` = integer
        `f$5` = i
        `f$6` = i1
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        // The Composer and Int arguments always come last, after f$5 and f$6; any id outside 0 to
        // 7 takes the DaysOffPartKt branch.
        return when (`$r8$classId`) {
            0 -> LabScreensKt.`$r8$lambda$dTY7_e5yReSs3sBjDvcJJ9ax6Aw`(`f$0` as Lab?, `f$1` as Profile?, `f$2` as Function0<*>?, `f$3` as Function1<*, *>?, `f$4`, `f$5`, `f$6`, o as Composer?, o1 as Int)
            1 -> AmbTripHistoryKt.`$r8$lambda$TtYaqEhHVJES2ZQyHy9oYY56l8w`(`f$4`, `f$0` as List<*>?, `f$1` as Set<*>?, `f$2` as TripPage?, `f$3` as Int?, `f$5`, `f$6`, o as Composer?, o1 as Int)
            2 -> BankOffersKt.`$r8$lambda$1HVAB3NEl_oiLAFLBmjAx26REoE`(`f$0` as String?, `f$4`, `f$1` as String?, `f$3` as Function1<*, *>?, `f$2` as List<*>?, `f$5`, `f$6`, o as Composer?, o1 as Int)
            3 -> CommonKt.`$r8$lambda$LGESWT7S66iQtrmLstfzJ7YLgJM`(`f$0` as BloodRequest?, `f$2` as Function0<*>?, `f$1` as Function0<*>?, `f$3` as Function0<*>?, `f$4`, `f$5`, `f$6`, o as Composer?, o1 as Int)
            4 -> LabStockPaneKt.`$r8$lambda$mSrnQGh3Cx3AQaWbtc7EGXhv_pw`(`f$0` as String?, `f$1` as Int?, `f$2` as Function0<*>?, `f$3` as Modifier?, `f$4`, `f$5`, `f$6`, o as Composer?, o1 as Int)
            5 -> ListingFilterSheetKt.`$r8$lambda$3GULXBuZApFwfKRI5EgKP7AitCI`(`f$0` as String?, `f$4`, `f$1` as String?, `f$2` as String?, `f$3` as Function1<*, *>?, `f$5`, `f$6`, o as Composer?, o1 as Int)
            6 -> ListingFilterSheetKt.`$r8$lambda$LnKmmct4dnf7rMUp9BSEuxz8DQg`(`f$0` as String?, `f$4`, `f$1` as String?, `f$3` as Int?, `f$2` as Function0<*>?, `f$5`, `f$6`, o as Composer?, o1 as Int)
            7 -> MyPharmacyKt.`$r8$lambda$04Zh35QOo6NwPkU1x9E2Mx2VpTA`(`f$0` as Pharmacy?, `f$1` as Profile?, `f$2` as Function0<*>?, `f$3` as Function1<*, *>?, `f$4`, `f$5`, `f$6`, o as Composer?, o1 as Int)
            else -> DaysOffPartKt.`$r8$lambda$iedigt1A9kN_Lc_83tQ0JGPZuj8`(`f$0` as String?, `f$1` as String?, `f$4`, `f$3` as String?, `f$2` as Function0<*>?, `f$5`, `f$6`, o as Composer?, o1 as Int)
        }
    }
}
