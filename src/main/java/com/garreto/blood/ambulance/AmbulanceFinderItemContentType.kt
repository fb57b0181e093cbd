/*
 * Adapts a per-item content type function to an index-based one.
 */
package com.garreto.blood.ambulance

private class AmbulanceFinderItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
