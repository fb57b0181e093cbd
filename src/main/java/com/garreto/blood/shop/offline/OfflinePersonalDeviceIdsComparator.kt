package com.garreto.blood.shop.offline

// Orders the scope whose uid equals first ahead of all others
class OfflinePersonalDeviceIdsComparator(
  private val first: String,
) : Comparator<OffScope> {
  /**
   * A match maps to 0 and all others to 1. Non-matching scopes compare equal, so a stable sort
   * keeps their relative order.
   */
  override fun compare(a: OffScope, b: OffScope): Int = compareValues(if (a.uid != first) 1 else 0, if (b.uid != first) 1 else 0)
}
