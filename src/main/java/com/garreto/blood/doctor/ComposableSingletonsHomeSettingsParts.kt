/*
 * Shares the two home settings row contents as wrapped single instances with fixed keys. lambda_1
 * holds the arrow-prefixed home care label, and lambda_2 holds the semibold add-number label.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$HomeSettingsPartsKt` {
  internal val lambda_1: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1397025309, false, HomeSettingsPartsLambda1)

  internal val lambda_2: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(2030235511, false, HomeSettingsPartsLambda2)
}
