/*
 * Adapts a two-argument call into a call to one of two static functions in FleetMapKt, chosen by
 * classId. The seven captured constructor values are passed on unchanged in declaration order,
 * followed by the invocation's Composer and Int.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composer

/** Shared function object for two composable lambdas; [classId] selects which body runs. */
class FleetMapLambda0(
    private val callback: kotlin.Function1<kotlin.Any?, kotlin.Any?>,
    private val index: kotlin.Int,
    private val items: kotlin.collections.List<kotlin.Any?>,
    private val checked: kotlin.Boolean?,
    private val enabled: kotlin.Boolean,
    private val changed: kotlin.Int,
    private val defaults: kotlin.Int,
    private val classId: Int,
) : Function2<@ParameterName(name = "p0") Any?, @ParameterName(name = "p1") Any?, @ParameterName(name = "p2") Any?> {
  /**
   * classId 0 selects the first target, and any other value, negatives included, selects the
   * second. p1 must be a Composer and p2 an Int, or the cast throws before either target runs.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
    0 -> FleetMapKt.`$r8$lambda$l6qthllif_IaYbQfasrSvdEqjkY`(callback,
        index,
        items,
        checked,
        enabled,
        changed,
        defaults,
        p1 as Composer,
        p2 as Int)
    else -> FleetMapKt.`$r8$lambda$FfIZehBbSvFBePWC_VyOk5GbrW8`(callback,
        index,
        items,
        checked,
        enabled,
        changed,
        defaults,
        p1 as Composer,
        p2 as Int)
  }
}
