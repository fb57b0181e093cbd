/*
 * Medicine progress for a prescription, built by RxState.parse from the payload's "medicine"
 * object; absent counts become zero.
 */
package com.garreto.blood.rx

data class RxStateMed(
  val state: String,
  val bought: Int,
  val total: Int,
  val pharmacyName: String,
  val mode: String,
)
