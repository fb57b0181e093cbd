/*
 * Returns the picker's top-bar composable: a back bar with a bilingual title whose back action
 * calls onDismiss.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

@Composable
fun RxPickDialogTopBar(onDismiss: () -> kotlin.Unit):
        @Composable (() -> kotlin.Unit) = {
    BackTopBar(
        title = tr(
            "Which prescription?",
            "কোন প্রেসক্রিপশন পাঠাবেন?",
        ),
        onBack = onDismiss,
    )
}
