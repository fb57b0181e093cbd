/*
 * Packs the arguments of eight different composable bodies into one two-argument function object.
 * When it is called with a Compose Composer and an Int, it casts the stored values back and
 * forwards them to the body that classId selects. Each of the eight constructors sets classId to a
 * fixed value and spreads its arguments over the shared first to fifth, flag and function fields
 * in its own layout. The matching invoke branch reads them back in that same layout, so a
 * constructor and its branch must always be changed together.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.garreto.blood.account.ProfileMode
import com.garreto.blood.account.labAccountLambda
import com.garreto.blood.ambulance.AmbDriverList
import com.garreto.blood.ambulance.Dest
import com.garreto.blood.ambulance.ambulanceCallsLambda
import com.garreto.blood.ambulance.facilityPickerLambda
import com.garreto.blood.community.BadgeState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.areaPickerLambda
import com.garreto.blood.labstock.labStockPaneLambda
import com.garreto.blood.labstock.pharmacyPaneLambda
import com.garreto.blood.shop.stock.StockItem
import com.garreto.blood.shop.stock.pharmacyStockEditorLambda
import com.garreto.blood.work.SegList
import kotlin.Function
import kotlin.Pair

/**
 * Every field is a val set once by a constructor, so an instance can be invoked repeatedly and
 * always reaches the same body with the same captured values.
 */
class LabPanelLambda1 : ((Any?, Any?) -> Any?) {
    // Picks the lambda body this instance stands for; each constructor fills the fields in its own order.
    val classId: Int
    /**
     * Holds a different type for each classId, such as a SegList (0), a Profile (1), a Map (2), a
     * Pair (3), a Function2 (4), a Color (5), a String (6) or a StockItem (7); only the matching
     * branch knows the cast.
     */
    val first: Any?
    val flag: Boolean
    /**
     * A String in most layouts, but a Function0 for classId 7, which the else branch casts back as
     * such.
     */
    val second: Any?
    val function: Function<*>
    /**
     * A Function0 in every layout except classId 3, where it holds the Dest that branch 3 casts
     * back.
     */
    val fourth: Any?
    val third: Any?
    val fifth: Any?
    val changed: Int
    /**
     * changed and defaults are stored as given and forwarded unchanged as the two Int arguments
     * ahead of the caller's Composer and Int; no branch inspects them.
     */
    val defaults: Int

    /**
     * Selects the account body; mode goes into third and badgeState into fifth, the slots branch 1
     * casts to ProfileMode and BadgeState.
     */
    constructor(
        profile: Profile,
        flag: Boolean,
        text: String,
        function: Function1<*, *>,
        action: Function0<*>,
        mode: ProfileMode,
        badgeState: BadgeState,
        changed: Int,
        defaults: Int
    ) {
        classId = 1
        first = profile
        this.flag = flag
        second = text
        this.function = function
        fourth = action
        third = mode
        fifth = badgeState
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * p1 must be a Composer and p2 an Int, and a null or other value makes the cast throw before
     * any body runs. The stored fields are cast with the types their constructor wrote, so if a
     * slot layout and its branch disagree, the call throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> segListLambda(
            first as SegList,
            second as String,
            third as String,
            function as Function1<*, *>,
            fourth as Function0<*>,
            flag,
            fifth as String,
            changed,
            defaults,
            p1 as Composer,
            p2 as Int
        )
        1 -> labAccountLambda(
            first as Profile,
            flag,
            second as String,
            function as Function1<*, *>,
            fourth as Function0<*>,
            third as ProfileMode,
            fifth as BadgeState,
            changed,
            defaults,
            p1 as Composer,
            p2 as Int
        )
        // Drivers are read from fifth and the second text from third, matching the classId 2
        // constructor; the map's key and value types are not checked here.
        2 -> ambulanceCallsLambda(
            first as Map<*, *>,
            flag,
            fifth as AmbDriverList,
            second as String,
            function as Function1<*, *>,
            third as String,
            fourth as Function0<*>,
            changed,
            defaults,
            p1 as Composer,
            p2 as Int
        )
        3 -> facilityPickerLambda(
            second as String,
            third as String,
            first as Pair<*, *>,
            fourth as Dest,
            function as Function1<*, *>,
            flag,
            fifth as String,
            changed,
            defaults,
            p1 as Composer,
            p2 as Int
        )
        // Here first holds a Function2 and function holds a Function0, unlike every other branch,
        // matching the classId 4 constructor that stores secondAction in function.
        4 -> areaPickerLambda(
            second as String,
            fourth as Function0<*>,
            first as Function2<*, *, *>,
            third as Function2<*, *, *>,
            fifth as Function2<*, *, *>,
            flag,
            function as Function0<*>,
            changed,
            defaults,
            p1 as Composer,
            p2 as Int
        )
        // first is a Color and function is a Function2 in this layout, so the cast types differ
        // from the neighbouring branches.
        5 -> labStockPaneLambda(
            second as String,
            third as String,
            flag,
            fourth as Function0<*>,
            fifth as String,
            first as Color,
            function as Function2<*, *, *>,
            changed,
            defaults,
            p1 as Composer,
            p2 as Int
        )
        // first carries the fourth text string here, as written by the classId 6 constructor.
        6 -> pharmacyPaneLambda(
            second as String,
            third as String,
            fifth as String,
            fourth as Function0<*>,
            flag,
            first as String,
            function as Function1<*, *>,
            changed,
            defaults,
            p1 as Composer,
            p2 as Int
        )
        else -> pharmacyStockEditorLambda(
            first as StockItem,
            flag,
            function as Function1<*, *>,
            fourth as Function0<*>,
            second as Function0<*>,
            third as Function0<*>,
            fifth as Function0<*>,
            changed,
            defaults,
            p1 as Composer,
            p2 as Int
        )
    }

    /**
     * Sets classId 7, which no branch names, so calls fall to the else branch; secondAction,
     * thirdAction and fourthAction land in second, third and fifth, each cast back to Function0
     * there.
     */
    constructor(
        item: StockItem,
        flag: Boolean,
        function: Function1<*, *>,
        action: Function0<*>,
        secondAction: Function0<*>,
        thirdAction: Function0<*>,
        fourthAction: Function0<*>,
        changed: Int,
        defaults: Int
    ) {
        classId = 7
        first = item
        this.flag = flag
        this.function = function
        fourth = action
        second = secondAction
        third = thirdAction
        fifth = fourthAction
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Layout for classId 0: the list goes into first and the three texts into second, third and
     * fifth.
     */
    constructor(
        list: SegList,
        text: String,
        secondText: String,
        function: Function1<*, *>,
        action: Function0<*>,
        flag: Boolean,
        thirdText: String,
        changed: Int,
        defaults: Int
    ) {
        classId = 0
        first = list
        second = text
        third = secondText
        this.function = function
        fourth = action
        this.flag = flag
        fifth = thirdText
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Told apart from the classId 3 and 5 constructors because its third parameter is a String
     * rather than a Pair or a Boolean; fourthText is stored in first.
     */
    constructor(
        text: String,
        secondText: String,
        thirdText: String,
        action: Function0<*>,
        flag: Boolean,
        fourthText: String,
        function: Function1<*, *>,
        changed: Int,
        defaults: Int
    ) {
        classId = 6
        second = text
        third = secondText
        fifth = thirdText
        fourth = action
        this.flag = flag
        first = fourthText
        this.function = function
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Layout for classId 3: the pair goes into first and the Dest into fourth, the one layout
     * where fourth is not a function.
     */
    constructor(
        text: String,
        secondText: String,
        pair: Pair<*, *>,
        dest: Dest,
        function: Function1<*, *>,
        flag: Boolean,
        thirdText: String,
        changed: Int,
        defaults: Int
    ) {
        classId = 3
        second = text
        third = secondText
        first = pair
        fourth = dest
        this.function = function
        this.flag = flag
        fifth = thirdText
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Layout for classId 5: the Color goes into first and a Function2 into function.
     */
    constructor(
        text: String,
        secondText: String,
        flag: Boolean,
        action: Function0<*>,
        thirdText: String,
        color: Color,
        function: Function2<*, *, *>,
        changed: Int,
        defaults: Int
    ) {
        classId = 5
        second = text
        third = secondText
        this.flag = flag
        fourth = action
        fifth = thirdText
        first = color
        this.function = function
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Layout for classId 4: the three Function2 slots fill first, third and fifth, and
     * secondAction takes the function field.
     */
    constructor(
        text: String,
        action: Function0<*>,
        firstSlot: Function2<*, *, *>,
        secondSlot: Function2<*, *, *>,
        thirdSlot: Function2<*, *, *>,
        flag: Boolean,
        secondAction: Function0<*>,
        changed: Int,
        defaults: Int
    ) {
        classId = 4
        second = text
        fourth = action
        first = firstSlot
        third = secondSlot
        fifth = thirdSlot
        this.flag = flag
        function = secondAction
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Layout for classId 2: the map goes into first and the driver list into fifth.
     */
    constructor(
        map: Map<*, *>,
        flag: Boolean,
        drivers: AmbDriverList,
        text: String,
        function: Function1<*, *>,
        secondText: String,
        action: Function0<*>,
        changed: Int,
        defaults: Int
    ) {
        classId = 2
        first = map
        this.flag = flag
        fifth = drivers
        second = text
        this.function = function
        third = secondText
        fourth = action
        this.changed = changed
        this.defaults = defaults
    }
}
