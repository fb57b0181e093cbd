/*
 * Runs an info content lambda inside a given column scope, passing p and go unchanged.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun InfoBody(
    info: @Composable ColumnScope.(String, (String?) -> Unit) -> Unit,
    scope: ColumnScope,
    p: String,
    go: (String?) -> Unit,
) {
    // Calling through scope gives the lambda its ColumnScope receiver for layout modifiers.
    scope.info(p, go)
}
