/*
 * Captures one callback and one state and, when called with no arguments, hands both to one of
 * nine handlers spread over the buy, items, pane and suppliers code, chosen by an id set at
 * construction.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState

/** No-argument lambda capturing a callback and a state; the body is chosen by [`$r8$classId`]. */
class `LabStockBuyKt$$ExternalSyntheticLambda17`(
  classId: Int,
  function: Function0<*>,
  state: MutableState<*>,
) : Function0<Any?> {
  /**
   * Ids 0 through 7 each name one handler; any other value, such as 8 or -1, reaches the final
   * supplier handler. Every branch receives the same pair of captured values.
   */
  @JvmField val `$r8$classId`: Int = classId
  @JvmField val `f$0`: Function0<*> = function
  @JvmField val `f$1`: MutableState<*> = state

  override fun invoke(): Any? =
    when (`$r8$classId`) {
      0 -> LabStockBuyKt.`$r8$lambda$X5m1fvF9TWayJKHXgMJA9EKuSlk`(`f$0`, `f$1`)
      1 -> LabStockItemsKt.`$r8$lambda$AUc4oRd_DdN5_PyzJTTFuUHFrIU`(`f$0`, `f$1`)
      2 -> LabStockItemsKt.`$r8$lambda$0lT3MGGgotobmL0fk8_hQnYSIHU`(`f$0`, `f$1`)
      3 -> LabStockItemsKt.`$r8$lambda$6_lZ4yC0_wltGubYtVHwbl_D6Hg`(`f$0`, `f$1`)
      4 -> LabStockItemsKt.`$r8$lambda$r_KkrdOC9XirAqbjitJiA_6JNNw`(`f$0`, `f$1`)
      5 -> LabStockItemsKt.`$r8$lambda$JwKHZOw0KO2S1MH9QfXbT8qSzUA`(`f$0`, `f$1`)
      6 -> LabStockPaneKt.`$r8$lambda$1DIkMIcguqZvba0r_Lfjce_xhvY`(`f$0`, `f$1`)
      7 -> LabStockSuppliersKt.`$r8$lambda$HwoRsi_I_d_rd9jd1QgrjdqP07A`(`f$0`, `f$1`)
      else -> LabStockSuppliersKt.`$r8$lambda$1BcHBhY30TooB4bFEXoLQ_Ht22Q`(`f$0`, `f$1`)
    }
}
