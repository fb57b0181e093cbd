/*
 * Keeps a single shared row-scoped composable lambda for text-button content.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Lambda của `ProPayPart` — nội dung `TextButton`. */
object ComposableSingletonsProPayPart {
    /**
     * Renders the online-add label from PkgText. The RowScope receiver matches button content
     * slots.
     */
    @JvmField
    val onlineAddLabel: @Composable (RowScope.() -> Unit) = { Text(PkgText.onlineAdd()) }

}
