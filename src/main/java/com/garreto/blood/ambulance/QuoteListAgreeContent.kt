package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

// Content of the "Agree" button; shows progress while this quote is being accepted.
@Composable
internal fun RowScope.QuoteListAgreeContent(
    agreeing: String?,
    q: AmbQuote,
) {
    // Only the quote whose id equals agreeing shows progress; every other row keeps its plain
    // label.
    ButtonContent(agreeing == q.id, tr("Agree", "রাজি"), R.drawable.ic_check_circle)
}
