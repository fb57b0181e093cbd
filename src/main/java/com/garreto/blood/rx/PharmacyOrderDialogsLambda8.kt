/*
 * Stores a button's enabled, invalid, content and changed values as a (Composer, Int) function;
 * each call forwards them, with both arguments unchanged, to a restart function chosen by switch.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.onlineChamberButtonRestart

class PharmacyOrderDialogsLambda8(
   private val `$enabled`: Boolean,
   private val `$invalid`: Boolean,
   private val `$content`: Function<Unit>,
   private val `$changed`: Int,
  private val `switch`: Int,
) : (Composer, Int) -> Unit {
   @Suppress("UNCHECKED_CAST")
   override operator fun invoke(p0: Composer, p1: Int): Unit = when (this.`switch`) {
      0 -> orderDialogButtonRestart(`$enabled`, `$invalid`, `$content` as () -> Unit, `$changed`, p0, p1)
      else -> onlineChamberButtonRestart(`$enabled`, `$invalid`, `$content` as (Any?) -> Unit, `$changed`, p0, p1)
   }
}
