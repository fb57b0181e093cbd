/*
 * Stores the arguments of a composable call so the call can be run again with a new Composer and
 * changed mask. Each constructor puts its arguments into the shared fields in its own layout, and
 * invoke casts them back to the types of that layout. The first constructor always sets classId to
 * 2. The second takes classId from its caller, where 0 and 1 pick the two list bodies.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.shop.stock.PharmacyPurchasesRestart

// One class serves three restart bodies; classId picks the one to call.
class ListingListRestartLambda : Function2<Composer?, Int, Unit> {
    val classId: Int
    val leading: Function2<*, *, *>
    val flag: Boolean
    val items: List<*>
    /**
     * In the purchases layout this holds the other items list; in the list layouts it holds a
     * two-argument function.
     */
    val extra: Any?
    val modifierOrTitle: Any?
    val onFirst: Function1<*, *>
    /**
     * In the purchases layout this holds a four-argument function; in the list layouts it holds a
     * two-argument one. The field is typed as the common Function so it can hold both.
     */
    val content: Function<*>
    val onSecond: Function1<*, *>
    /**
     * In the purchases layout this holds a five-argument function; in the list layouts it holds
     * the LazyListState.
     */
    val trailing: Any?
    val changedBits: Int
    val defaultBits: Int

    constructor(
        items: List<*>,
        otherItems: List<*>,
        onFirst: Function1<*, *>,
        onSecond: Function1<*, *>,
        content: Function4<*, *, *, *>,
        leading: Function2<*, *, *>,
        title: String,
        flag: Boolean,
        trailing: Function5<*, *, *, *, *>,
        changedBits: Int,
        defaultBits: Int,
    ) {
        // A fixed 2 sends invoke to the else branch, the purchases restart, whose casts match what
        // this constructor stores.
        this.classId = 2
        this.items = items
        this.extra = otherItems
        this.onFirst = onFirst
        this.onSecond = onSecond
        this.content = content
        this.leading = leading
        // The title goes into the slot where the list layouts keep their Modifier, and the
        // purchases branch casts it back to String.
        this.modifierOrTitle = title
        this.flag = flag
        this.trailing = trailing
        this.changedBits = changedBits
        this.defaultBits = defaultBits
    }

    /**
     * Layout used by the two list bodies; the caller's classId chooses between them.
     */
    constructor(
        leading: Function2<*, *, *>,
        flag: Boolean,
        items: List<*>,
        extra: Function2<*, *, *>,
        modifier: Modifier,
        onFirst: Function1<*, *>,
        content: Function2<*, *, *>,
        onSecond: Function1<*, *>,
        state: LazyListState,
        changedBits: Int,
        defaultBits: Int,
        classId: Int,
    ) {
        this.classId = classId
        this.leading = leading
        this.flag = flag
        this.items = items
        this.extra = extra
        this.modifierOrTitle = modifier
        this.onFirst = onFirst
        this.content = content
        this.onSecond = onSecond
        // The list state is stored in the trailing slot, where both list branches cast it back to
        // LazyListState.
        this.trailing = state
        this.changedBits = changedBits
        this.defaultBits = defaultBits
    }

    /**
     * Each cast checks only the class of the stored object, and it throws ClassCastException when
     * classId does not fit the constructor that built this object.
     */
    override operator fun invoke(composer: Composer?, changed: Int): Unit =
        when (classId) {
            0 -> ListingListRestart(
                leading,
                flag,
                items,
                extra as Function2<*, *, *>,
                modifierOrTitle as Modifier,
                onFirst,
                content as Function2<*, *, *>,
                onSecond,
                trailing as LazyListState,
                changedBits,
                defaultBits,
                composer,
                changed,
            )
            // This branch passes the same arguments in the same order as branch 0; only the
            // function it calls is different.
            1 -> ListingListEarlyRestart(
                leading,
                flag,
                items,
                extra as Function2<*, *, *>,
                modifierOrTitle as Modifier,
                onFirst,
                content as Function2<*, *, *>,
                onSecond,
                trailing as LazyListState,
                changedBits,
                defaultBits,
                composer,
                changed,
            )
            else -> PharmacyPurchasesRestart(
                items,
                extra as List<*>,
                onFirst,
                onSecond,
                content as Function4<*, *, *, *>,
                leading,
                modifierOrTitle as String,
                flag,
                trailing as Function5<*, *, *, *, *>,
                changedBits,
                defaultBits,
                composer,
                changed,
            )
        }
}
