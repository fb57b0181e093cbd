/*
 * Draws the business's icon from o.icon at a fixed 20dp size, with null as the second argument.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.AppIcon

internal class BizHeadTitleIconLambda(
    private val o: MyBiz,
) {
    @Composable
    operator fun invoke() {
      AppIcon(o.icon, null, Modifier.size(20.dp))
    }
}
