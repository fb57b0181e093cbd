/*
 * Holds one of two composable bodies, and which public constructor built the instance fixes the
 * choice. Both bodies receive the captured Long, the captured object and the changed flags, along
 * with the Composer and Int given at invocation.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composer
import com.garreto.blood.shop.accounts.ShopAccountsKt

/** Shared function object for two composable lambdas; each constructor fixes which body runs. */
class FleetMapLambda8 private constructor(
  private val classId: Int,
  private val captured: kotlin.Any?,
  private val value: kotlin.Long,
  private val changed: kotlin.Int,
) : Function2<@ParameterName(name = "p0") Any?, @ParameterName(name = "p1") Any?, @ParameterName(name = "p2") Any?> {
  /**
   * The two constructors differ in parameter order and in their last argument. Int, Long and a
   * String give classId 1, while Long, Int and a list give classId 0.
   */
  constructor(changed: Int, value: kotlin.Long, text: kotlin.String?) : this(
      classId = 1, captured = text, value = value, changed = changed)

  constructor(value: kotlin.Long, changed: Int, items: kotlin.collections.List<kotlin.Any?>?) : this(
      classId = 0, captured = items, value = value, changed = changed)

  override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
    // A null capture passes through the nullable cast unchanged, so the target receives null
    // instead of the cast failing.
    0 -> FleetMapKt.`$r8$lambda$WAN9xFkotqltk_lA_pl_AtOqfLc`(captured as kotlin.collections.List<*>?,
        value,
        changed,
        p1 as Composer,
        p2 as Int)
    else -> ShopAccountsKt.`$r8$lambda$04xIgfufxdAXhP3TjKildHgmnd0`(value,
        captured as kotlin.String?,
        changed,
        p1 as Composer,
        p2 as Int)
  }
}
