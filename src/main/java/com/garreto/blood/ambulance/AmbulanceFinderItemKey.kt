/*
 * Turns a per-item key function into an index-based one.
 */
package com.garreto.blood.ambulance

private class AmbulanceFinderItemKey(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
