/*
 * Holds shared composable lambdas: two row-scoped labels taken from PkgText and two that render
 * nothing.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Lambdas của `PackagesPane`. */
object ComposableSingletonsPackagesPane {
    @JvmField
    val takeDueLabel: @Composable (RowScope.() -> Unit) = { Text(PkgText.takeDue()) }

    /**
     * The explicit normal weight overrides any bolder weight the surrounding text style would
     * give.
     */
    @JvmField
    val seeReceiptLabel: @Composable (RowScope.() -> Unit) = { Text(PkgText.seeReceipt(), fontWeight = FontWeight.Normal) }

    /**
     * This lambda emits no UI. It can fill a composable slot that must stay empty.
     */
    @JvmField
    val lambda3: @Composable (() -> Unit) = {}

    @JvmField
    val lambda4: @Composable (() -> Unit) = {}

}
