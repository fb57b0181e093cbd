package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

// Вміст кнопки «зберегти»: індикатор, поки запит триває.

internal fun ExpenseSaveButtonContent(busy: MutableState<Boolean>) = @Composable {
    // Reading busy.value here redraws the button whenever it changes.
    ButtonContent(busy.value, ExpenseText.save())
}
