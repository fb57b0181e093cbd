/*
 * Builds a business's title text from its name, its type and a new-orders marker.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composable

internal class BizHeadTitleNameLambda(
    private val o: MyBiz,
    private val newKeys: Set<String>,
) {
    @Composable
    operator fun invoke() {
      // A blank name falls back to the type, giving for example "lab · lab".
      val nameText = o.name.ifBlank { o.type }
      val suffix = if (o.key in newKeys) " · ${WorkText.newOrders()}" else ""
      // Wraps onto at most two lines.
      androidx.compose.material3.Text(
          nameText + " · " + o.type + suffix,
          maxLines = 2,
      )
    }
}
