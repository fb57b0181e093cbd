/*
 * Renders a row's label text: the Send wording when correction is set, otherwise Apply, each given
 * to tr in English and Bengali.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

private class BadgeApplyLabel(private val correction: Boolean) {
    @Composable
    fun RowScope.localComposable() {
        Text(if (correction) tr("Send", "পাঠান") else tr("Apply", "আবেদন করুন"))
    }
}
