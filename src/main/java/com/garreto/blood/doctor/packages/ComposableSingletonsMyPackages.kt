/*
 * Keeps one shared row-scoped composable lambda that can be reused across compositions.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Nội dung `OutlinedButton` của `MyPackages`. */
object ComposableSingletonsMyPackages {
    /**
     * A static field that renders the next-serial text from PkgText.
     */
    @JvmField
    val nextSerialLabel: @Composable (RowScope.() -> Unit) = { Text(PkgText.nextSerial()) }

}
