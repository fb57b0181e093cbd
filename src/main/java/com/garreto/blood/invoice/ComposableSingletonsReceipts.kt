/*
 * Holds one shared, prebuilt wrapper for each composable block, so callers reuse the same object
 * on every composition instead of creating a new lambda each time. Each field's type shows the
 * scope its block expects: eight take only a Composer and an Int, thirteen take a LazyItemScope
 * receiver first and three take a KeyboardActionScope receiver first. All twenty-four wrappers are
 * built together in the init block, once, when the object is first accessed.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Kotlin initializes an object on first access and only once, so every field below is assigned a
 * single time and then shared by all callers.
 */
internal object `ComposableSingletons$ReceiptsKt` {
    internal val `lambda-1`: Function2<Composer, Int, Unit>

    internal val `lambda-2`: Function2<Composer, Int, Unit>

    /**
     * Fields typed Function3 with LazyItemScope take that scope as their first argument, which
     * fits them to the item content of a lazy list.
     */
    internal val `lambda-3`: Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Fields typed with KeyboardActionScope take that scope first, so they can serve as keyboard
     * action handlers.
     */
    internal val `lambda-4`: Function3<KeyboardActionScope, Composer, Int, Unit>

    internal val `lambda-5`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-6`: Function3<KeyboardActionScope, Composer, Int, Unit>

    internal val `lambda-7`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-8`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-9`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-10`: Function2<Composer, Int, Unit>

    internal val `lambda-11`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-12`: Function2<Composer, Int, Unit>

    internal val `lambda-13`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-14`: Function3<KeyboardActionScope, Composer, Int, Unit>

    internal val `lambda-15`: Function2<Composer, Int, Unit>

    internal val `lambda-16`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-17`: Function2<Composer, Int, Unit>

    internal val `lambda-18`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-19`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-20`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-21`: Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda-22`: Function2<Composer, Int, Unit>

    internal val `lambda-23`: Function2<Composer, Int, Unit>

    internal val `lambda-24`: Function3<LazyItemScope, Composer, Int, Unit>

    init {
        // composableLambdaInstance wraps the block with an integer key the Compose runtime uses to
        // identify it, plus a flag, false here, that leaves the wrapper untracked.
        `lambda-1` = composableLambdaInstance(451854514, false, Receipts1)

        // Field numbers and block suffixes do not line up: lambda-2 gets Receipts12 and lambda-10
        // gets Receipts2, so pair them by these assignments, not by name.
        `lambda-2` = composableLambdaInstance(-1584733783, false, Receipts12)

        `lambda-3` = composableLambdaInstance(1088867615, false, Receipts18)

        `lambda-4` = composableLambdaInstance(1603843933, false, Receipts19)

        `lambda-5` = composableLambdaInstance(-705876319, false, Receipts20)

        `lambda-6` = composableLambdaInstance(-12814661, false, Receipts21)

        `lambda-7` = composableLambdaInstance(222375410, false, Receipts22)

        `lambda-8` = composableLambdaInstance(-915803995, false, Receipts23)

        `lambda-9` = composableLambdaInstance(81756878, false, Receipts24)

        `lambda-10` = composableLambdaInstance(-1503535773, false, Receipts2)

        `lambda-11` = composableLambdaInstance(1726698513, false, Receipts3)

        `lambda-12` = composableLambdaInstance(1457141185, false, Receipts4)

        `lambda-13` = composableLambdaInstance(2147482517, false, Receipts5)

        `lambda-14` = composableLambdaInstance(-968073171, false, Receipts6)

        `lambda-15` = composableLambdaInstance(1100892779, false, Receipts7)

        `lambda-16` = composableLambdaInstance(676906394, false, Receipts8)

        `lambda-17` = composableLambdaInstance(-1923692534, false, Receipts9)

        `lambda-18` = composableLambdaInstance(576881609, false, Receipts10)

        `lambda-19` = composableLambdaInstance(-2054447616, false, Receipts11)

        `lambda-20` = composableLambdaInstance(-2105661127, false, Receipts13)

        `lambda-21` = composableLambdaInstance(-1065531230, false, Receipts14)

        `lambda-22` = composableLambdaInstance(244844431, false, Receipts15)

        `lambda-23` = composableLambdaInstance(-1332337779, false, Receipts16)

        // Every field is a read-only val with no initializer, so each must be assigned exactly
        // once in this block for the object to compile.
        `lambda-24` = composableLambdaInstance(-1163789344, false, Receipts17)
    }
}
