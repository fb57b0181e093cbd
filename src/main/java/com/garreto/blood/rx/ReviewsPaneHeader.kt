package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText

/**
 * Header item of the reviews list: the settings card when [withSettings]
 * is set, then the shared error text.
 */
private class ReviewsPaneHeader(
    private val withSettings: Boolean,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The settings card is optional; the shared error text always follows it, directly below
        // when present.
        if (withSettings) ReviewSettingsCard()
        ErrorText(errorMsg.value)
    }
}
