package com.garreto.blood.shop.offline

// Supplier that always yields null
internal class OfflineDeskBook1 : Function0<Nothing?> {
  /**
   * The Nothing? return type admits no value other than null.
   */
  override operator fun invoke() : Nothing? = null
}
