/*
 * One review entry; the car and reply fields default to empty strings.
 */
package com.garreto.blood.work.info

internal data class ReviewItem(
  val month: String,
  val rating: Int,
  val comment: String,
  val car: String = "",
  val reply: String = "",
  val replyMonth: String = "",
)
