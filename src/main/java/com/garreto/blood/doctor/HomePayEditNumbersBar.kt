/*
 * Shows a back top bar titled with the numbers text; pressing back sets editNumbers to false.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.BackTopBar

@Composable
internal fun HomePayEditNumbersBar(editNumbers: MutableState<Boolean>) {
    BackTopBar(HomeSetText.numbers(), { editNumbers.value = false })
}
