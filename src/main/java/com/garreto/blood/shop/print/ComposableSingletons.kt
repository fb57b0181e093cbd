/*
 * Holds each fixed piece of composable content for the printer setup screen as one value of a
 * singleton object. Each value is created once, when the object is first used, and then reused on
 * every composition instead of being built again. Each field wraps a body singleton (its INSTANCE)
 * in a ComposableLambdaImpl with an integer key and a false flag. The fields hold no other state,
 * and no call order is required. The field's function type shows which layout scope the body runs
 * in, if any.
 */
package com.garreto.blood.shop.print

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl

// Cached composable lambda instances shared by the printer setup screen.
internal object `ComposableSingletons$PrinterSetupKt` {
    /**
     * Takes an AnimatedVisibilityScope receiver, so it can only be passed where AnimatedVisibility
     * supplies that scope. The Composer and the Int are the standard composable parameters.
     */
    internal val lambda_1: Function3<AnimatedVisibilityScope, Composer, Int, Any?> =
        ComposableLambdaImpl(1500792774, `ComposableSingletons$PrinterSetupKt$1`.INSTANCE, false)
    /**
     * The field numbers do not follow the body numbers: lambda_2 wraps body 12, and lambda_10
     * wraps body 2. Always match a field to its body through the INSTANCE it names.
     */
    internal val lambda_2: Function3<AnimatedVisibilityScope, Composer, Int, Any?> =
        ComposableLambdaImpl(691336407, `ComposableSingletons$PrinterSetupKt$12`.INSTANCE, false)
    /**
     * Has no receiver, so it fits slots that take plain composable content, such as a label or
     * icon parameter.
     */
    internal val lambda_3: Function2<Composer, Int, Any?> =
        ComposableLambdaImpl(-398168270, `ComposableSingletons$PrinterSetupKt$18`.INSTANCE, false)
    internal val lambda_4: Function2<Composer, Int, Any?> =
        ComposableLambdaImpl(-1384750959, `ComposableSingletons$PrinterSetupKt$19`.INSTANCE, false)
    /**
     * Takes a RowScope receiver, so it must be placed inside a Row-based slot, where the row's
     * scope modifiers are available.
     */
    internal val lambda_5: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(-2080619089, `ComposableSingletons$PrinterSetupKt$20`.INSTANCE, false)
    internal val lambda_6: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(1715860096, `ComposableSingletons$PrinterSetupKt$21`.INSTANCE, false)
    internal val lambda_7: Function2<Composer, Int, Any?> =
        ComposableLambdaImpl(-1621081573, `ComposableSingletons$PrinterSetupKt$22`.INSTANCE, false)
    internal val lambda_8: Function2<Composer, Int, Any?> =
        ComposableLambdaImpl(-539273286, `ComposableSingletons$PrinterSetupKt$23`.INSTANCE, false)
    internal val lambda_9: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(-872700914, `ComposableSingletons$PrinterSetupKt$24`.INSTANCE, false)
    internal val lambda_10: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(-1371189025, `ComposableSingletons$PrinterSetupKt$2`.INSTANCE, false)
    /**
     * Bodies 3, 4, 6 and 7 back plain content slots (lambda_11, 12, 14 and 15). Body 5 runs in a
     * RowScope.
     */
    internal val lambda_11: Function2<Composer, Int, Any?> =
        ComposableLambdaImpl(-413163398, `ComposableSingletons$PrinterSetupKt$3`.INSTANCE, false)
    internal val lambda_12: Function2<Composer, Int, Any?> =
        ComposableLambdaImpl(668644889, `ComposableSingletons$PrinterSetupKt$4`.INSTANCE, false)
    internal val lambda_13: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(335217261, `ComposableSingletons$PrinterSetupKt$5`.INSTANCE, false)
    internal val lambda_14: Function2<Composer, Int, Any?> =
        ComposableLambdaImpl(794754777, `ComposableSingletons$PrinterSetupKt$6`.INSTANCE, false)
    internal val lambda_15: Function2<Composer, Int, Any?> =
        ComposableLambdaImpl(1876563064, `ComposableSingletons$PrinterSetupKt$7`.INSTANCE, false)
    /**
     * Takes a ColumnScope receiver, so it is only valid inside a Column-based slot.
     */
    internal val lambda_16: Function3<ColumnScope, Composer, Int, Any?> =
        ComposableLambdaImpl(709481209, `ComposableSingletons$PrinterSetupKt$8`.INSTANCE, false)
    internal val lambda_17: Function3<ColumnScope, Composer, Int, Any?> =
        ComposableLambdaImpl(-1102085992, `ComposableSingletons$PrinterSetupKt$9`.INSTANCE, false)
    internal val lambda_18: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(1720083162, `ComposableSingletons$PrinterSetupKt$10`.INSTANCE, false)
    internal val lambda_19: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(-243933278, `ComposableSingletons$PrinterSetupKt$11`.INSTANCE, false)
    internal val lambda_20: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(-1257836391, `ComposableSingletons$PrinterSetupKt$13`.INSTANCE, false)
    internal val lambda_21: Function3<ColumnScope, Composer, Int, Any?> =
        ComposableLambdaImpl(425385233, `ComposableSingletons$PrinterSetupKt$14`.INSTANCE, false)
    internal val lambda_22: Function3<RowScope, Composer, Int, Any?> =
        ComposableLambdaImpl(-799485153, `ComposableSingletons$PrinterSetupKt$15`.INSTANCE, false)
    internal val lambda_23: Function3<ColumnScope, Composer, Int, Any?> =
        ComposableLambdaImpl(1353747300, `ComposableSingletons$PrinterSetupKt$16`.INSTANCE, false)
    /**
     * The only field with a BoxScope receiver, so it needs a Box-based slot.
     */
    internal val lambda_24: Function3<BoxScope, Composer, Int, Any?> =
        ComposableLambdaImpl(1707467410, `ComposableSingletons$PrinterSetupKt$17`.INSTANCE, false)
}
