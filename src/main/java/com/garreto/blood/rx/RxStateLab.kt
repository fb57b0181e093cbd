/*
 * Lab progress for a prescription, built by RxState.parse from the payload's "lab" object; absent
 * counts become zero.
 */
package com.garreto.blood.rx

data class RxStateLab(
  val state: String,
  val orders: Int,
  val reported: Int,
  val labName: String,
  val reviewed: Boolean,
)
