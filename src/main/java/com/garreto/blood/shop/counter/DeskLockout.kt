package com.garreto.blood.shop.counter

/**
 * A PIN lockout result: how long to wait before the next try, and whether to drop.
 */
data class DeskLockout(
  /** Remaining lockout in milliseconds. */
  val waitMs: Long,
  val drop: Boolean,
)
