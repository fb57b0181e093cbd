/*
 * Keeps the home care screen's fixed content blocks as shared instances, created once when the
 * object is first accessed and then reused by every composition. Each field wraps one block with
 * composableLambdaInstance, pairing it with an integer key and tracked set to false, so the
 * wrapper does not register its own recompose scope when invoked.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Static composable lambdas of the home care screen, each under its own group key.
object `ComposableSingletons$HomeCareKt` {
  /**
   * Three-argument fields take the block's receiver or parameter, then the Composer and the
   * changed-bits Int. Two-argument fields take no parameter. Keep each key fixed: a changed key
   * makes the composer treat the content as a new group and drop its remembered state.
   */
  internal val lambda_1: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1757839489, false, `ComposableSingletons$HomeCareKt$1`.INSTANCE)

  internal val lambda_2: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1954922422, false, `ComposableSingletons$HomeCareKt$6`.INSTANCE)

  internal val lambda_3: Function2<Composer, Int, Any?> = composableLambdaInstance(1935881267, false, `ComposableSingletons$HomeCareKt$7`.INSTANCE)

  internal val lambda_4: Function2<Composer, Int, Any?> = composableLambdaInstance(1113008755, false, `ComposableSingletons$HomeCareKt$8`.INSTANCE)

  /**
   * Wraps HomeCareLambda9, the RowScope block that shows the Cancel label, so a row receives this
   * shared instance rather than a fresh lambda.
   */
  internal val lambda_5: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(2122622306, false, HomeCareLambda9)

  internal val lambda_6: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(877895917, false, `ComposableSingletons$HomeCareKt$10`.INSTANCE)

  internal val lambda_7: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1254634465, false, `ComposableSingletons$HomeCareKt$11`.INSTANCE)

  internal val lambda_8: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1673700607, false, `ComposableSingletons$HomeCareKt$12`.INSTANCE)

  internal val lambda_9: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-389665422, false, `ComposableSingletons$HomeCareKt$13`.INSTANCE)

  internal val lambda_10: Function2<Composer, Int, Any?> = composableLambdaInstance(-1263662587, false, `ComposableSingletons$HomeCareKt$2`.INSTANCE)

  internal val lambda_11: Function2<Composer, Int, Any?> = composableLambdaInstance(2074030766, false, `ComposableSingletons$HomeCareKt$3`.INSTANCE)

  internal val lambda_12: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1303562826, false, `ComposableSingletons$HomeCareKt$4`.INSTANCE)

  internal val lambda_13: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1376722226, false, `ComposableSingletons$HomeCareKt$5`.INSTANCE)
}
