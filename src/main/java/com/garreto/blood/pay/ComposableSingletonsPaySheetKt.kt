/*
 * Holds fifteen prebuilt Compose lambdas, each made once when the object is first accessed and
 * then reused rather than allocated again on each composition. Callers read a field and invoke it
 * with the current Composer and the Int change flags.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the pay sheet composables
@Suppress("ktlint")
object `ComposableSingletons$PaySheetKt` {
    /**
     * Function3 fields take one leading argument before the Composer and flags. Passing false as
     * tracked leaves invalidation untracked, which fits blocks held as INSTANCE singletons that
     * capture nothing.
     */
    internal val lambda_1: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-507036960, false, `ComposableSingletons$PaySheetKt$1`.INSTANCE)
    internal val lambda_2: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(846226915, false, `ComposableSingletons$PaySheetKt$8`.INSTANCE)
    internal val lambda_3: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-852393124, false, `ComposableSingletons$PaySheetKt$9`.INSTANCE)
    internal val lambda_4: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1040285819, false, `ComposableSingletons$PaySheetKt$10`.INSTANCE)
    internal val lambda_5: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(175818899, false, `ComposableSingletons$PaySheetKt$11`.INSTANCE)
    /**
     * From here the Function2 fields take only the Composer and flags, so they suit slots with no
     * parameter.
     */
    internal val lambda_6: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-384489949, false, `ComposableSingletons$PaySheetKt$12`.INSTANCE)
    internal val lambda_7: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-463639909, false, `ComposableSingletons$PaySheetKt$13`.INSTANCE)
    internal val lambda_8: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-910161710, false, `ComposableSingletons$PaySheetKt$14`.INSTANCE)
    internal val lambda_9: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1044744399, false, `ComposableSingletons$PaySheetKt$15`.INSTANCE)
    /**
     * Field numbers and wrapped class suffixes do not line up; lambda_10 wraps $2, so match them
     * by the referenced class.
     */
    internal val lambda_10: Function2<Composer, Int, Any?> =
        composableLambdaInstance(589877663, false, `ComposableSingletons$PaySheetKt$2`.INSTANCE)
    internal val lambda_11: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-600443970, false, `ComposableSingletons$PaySheetKt$3`.INSTANCE)
    /**
     * The last four return to the Function3 shape with one leading argument.
     */
    internal val lambda_12: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(975052909, false, `ComposableSingletons$PaySheetKt$4`.INSTANCE)
    internal val lambda_13: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1847212092, false, `ComposableSingletons$PaySheetKt$5`.INSTANCE)
    internal val lambda_14: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1680512379, false, `ComposableSingletons$PaySheetKt$6`.INSTANCE)
    internal val lambda_15: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1647731813, false, `ComposableSingletons$PaySheetKt$7`.INSTANCE)
}
