/*
 * Revokes a device by id, shows the returned text as info unless it is blank, then increments the
 * reload counter. If revoke throws, neither state changes.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlin.text.isBlank

internal class OfflineDevicesScreenReload(
    private val info: MutableState<String?>,
    private val reload: MutableIntState,
) {
    suspend operator fun invoke(row: OffDevRow) {
        val result: String = OfflineDevicesApi.revoke(row.deviceId)
        info.value = if (result.isBlank()) null else result
        reload.intValue = reload.intValue + 1
    }
}
