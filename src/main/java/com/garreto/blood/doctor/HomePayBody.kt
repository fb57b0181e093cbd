/*
 * Renders the payment-number part of a card from the caller's state: a load failure with Retry, a
 * spinner, a no-number notice, or one row per number, followed by an add button. Retry clears
 * numErr and increments numReload. The add button sets editNumbers to true.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.pay.PayMethod

/** The numbers (payment-number) sub-card body. */
@Composable
fun ColumnScope.HomePayBody(
    numbers: MutableState<List<PayMethod>?>,
    numErr: MutableState<String?>,
    numReload: MutableIntState,
    now: Long,
    editNumbers: MutableState<Boolean?>,
) {
    Text(HomeSetText.numbers(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    // Blank numbers are dropped, so a loaded list holding only blank entries still shows the
    // no-number text.
    val active = numbers.value.orEmpty().filter { it.number.isNotBlank() }
    // failed ⇒ Retry row; else spinner while not loaded; empty ⇒ "no number"; list ⇒ rows.
    val nErr = numErr.value
    // The error branch must come before the plain null check; otherwise a failed first load would
    // show the spinner instead of Retry.
    when {
        numbers.value == null && nErr != null ->
            Box(Modifier.fillMaxWidth().testTag("home_pay_numbers_failed")) {
                LoadFailedRow(nErr, onRetry = { numErr.value = null; numReload.intValue++ })
            }
        numbers.value == null -> LoadingRow()
        active.isEmpty() -> Text(HomeSetText.noNumber(), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // Once a list is loaded, a later error is shown above the existing rows rather than replacing
    // them.
    if (numbers.value != null && nErr != null) {
        LoadFailedRow(nErr, onRetry = { numErr.value = null; numReload.intValue++ })
    }
    active.forEach { m ->
        Column {
            Text(HomeSetText.methodBn(m.method) + " · " + homeMasked(m.number), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // A number counts as live only if it is active and its pending time has passed. With
            // pendingUntil at 1000, a now of 999 gives the soon text and a now of 1000 gives the
            // on text.
            val liveOn = m.active && (m.pendingUntil == null || m.pendingUntil!! <= now)
            Text(
                if (liveOn) HomeSetText.numberOn() else HomeSetText.numberSoon(),
                color = homeTone(if (liveOn) "good" else "warn").first,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
    TextButton(
        onClick = { editNumbers.value = true },
        modifier = Modifier.heightIn(min = 48.dp).testTag("home_pay_add"),
    ) { Text(HomeSetText.addNumber(), fontSize = 15.sp) }
}
