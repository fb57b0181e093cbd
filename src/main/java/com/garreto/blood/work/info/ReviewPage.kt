/*
 * Holds one page of review results; every field has a default, so ReviewPage() builds an empty
 * page.
 */
package com.garreto.blood.work.info

internal data class ReviewPage(
  val avg: Double? = null,
  val count: Int = 0,
  val stars: Map<Int, Int> = mapOf(),
  val aspects: List<Triple<*, *, *>> = listOf(),
  val comments: Int? = null,
  val items: List<ReviewItem> = listOf(),
  val next: Int? = null,
)
