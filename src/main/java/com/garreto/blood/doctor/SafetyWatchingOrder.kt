/*
 * Swapping the arguments to compareValues reverses natural startedAt order.
 */
package com.garreto.blood.doctor

// Newest start first.
internal class SafetyWatchingOrder : Comparator<SafetyOut> {
  override fun compare(a: SafetyOut, b: SafetyOut) = compareValues(b.startedAt, a.startedAt)
}
