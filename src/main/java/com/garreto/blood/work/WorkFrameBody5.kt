package com.garreto.blood.work

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState

/**
 * The settings section of biz [p]: its content runs under a work key for that biz, the current id
 * and the "settings" sub.
 */
@Composable
internal fun ColumnScope.Body(
    p: String,
    idDelegate: MutableState<String?>,
    settings: @Composable ColumnScope.(String, (String?) -> Unit) -> Unit,
    go: (String?) -> Unit,
) {
    // Settings content reads biz p, the current id and the "settings" sub from LocalWorkKey. The
    // id comes from the delegate, so changing it recomposes this content.
    CompositionLocalProvider(LocalWorkKey provides WorkKey(sub = p, id = idDelegate.value, area = "settings")) {
        SettingsBody(settings, this@Body, p, go)
    }
}
