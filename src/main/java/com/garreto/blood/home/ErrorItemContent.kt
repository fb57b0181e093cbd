/*
 * Renders the shared error message through ErrorText, and reading the state here recomposes it
 * whenever the message changes.
 */
package com.garreto.blood.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText

internal class ErrorItemContent(private val errorMsg: MutableState<String?>) {
    @Composable
    operator fun invoke() = ErrorText(errorMsg.value)
}
