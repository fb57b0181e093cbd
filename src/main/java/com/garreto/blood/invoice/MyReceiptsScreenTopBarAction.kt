package com.garreto.blood.invoice

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Top-bar scan button: clears the last scan error, then scans a receipt. A scanned
// code goes to InvoiceNav.verify, a failure message into the scan error state.
internal class MyReceiptsScreenTopBarAction(
    private val context: Context,
    private val ocrMessage: MutableState<String?>,
) {
    /**
     * The old error is cleared first so it doesn't linger; a success writes InvoiceNav.verify and
     * a failure writes ocrMessage.
     */
    private fun onScan(context: Context) { setScanErr(null); ReceiptScan.scan(context, ::verifyChanged) { setScanErr(it) } }

    private fun setScanErr(v: String?) { ocrMessage.value = v }
    private fun verifyChanged(v: String) { InvoiceNav.verify.value = v }

    @Composable
    operator fun RowScope.invoke() {
        // The click lambda is kept across recompositions and rebuilt only when context changes.
        val scan = remember(context) { { onScan(context) } }
        IconButton(scan) { Icon(Icons.Filled.Search, contentDescription = null) }
    }
}
