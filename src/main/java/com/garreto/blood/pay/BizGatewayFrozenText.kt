/*
 * Shows the FROZEN message with 12dp padding, in the theme's bodyMedium style.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The colour comes from the cs passed in, onErrorContainer, not from MaterialTheme, so the
 * caller's scheme decides it.
 */
internal class BizGatewayFrozenText(private val cs: ColorScheme) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            text = BizPayText.FROZEN,
            modifier = Modifier.padding(12.dp),
            color = cs.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
