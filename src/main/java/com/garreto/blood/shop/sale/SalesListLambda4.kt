package com.garreto.blood.shop.sale

import android.content.Context
import androidx.compose.runtime.MutableState

/** Runs one of the captured no-argument lambdas over two values, chosen by [`$id`]. */
class SalesListLambda4(
    private val `$id`: Int,
    private val first: Any?,
    private val second: Any?,
) : () -> Any? {
  override fun invoke(): Any? =
    when (`$id`) {
      // Only id 0 reads two states; every other id needs a Context and a String.
      0 -> SalesListKt.lambdaPair(first as MutableState<Int>, second as MutableState<String>)
      else -> PharmacyShopKt.lambdaContext(first as Context, second as String)
    }
}
