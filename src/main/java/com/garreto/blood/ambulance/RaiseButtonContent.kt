/*
 * Fills a row with button content labelled with the raise target formatted by taka. raising.value
 * is only read and passed as the first argument.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
fun RowScope.RaiseButtonContent(raiseTo: Int, raising: MutableState<Boolean>) {
    ButtonContent(raising.value, tr("Raise to ${taka(raiseTo)}", "${taka(raiseTo)} পর্যন্ত বাড়ান"))
}
