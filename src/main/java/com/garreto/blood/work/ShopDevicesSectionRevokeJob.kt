/*
 * Revokes one offline device through OfflineDevicesApi and reports the outcome through state it
 * shares with the UI. It sets busy, clears the old error and awaits the revoke. On success it sets
 * the info message and bumps the reload counter. On failure it sets the error text.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText
import com.garreto.blood.shop.offline.OffDevRow
import com.garreto.blood.shop.offline.OfflineDevicesApi

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal class ShopDevicesSectionRevokeJob(private val busy: MutableState<Boolean>, private val errorMsg: MutableState<String?>, private val row: OffDevRow, private val infoMsg: MutableState<String?>, private val reload: MutableIntState) {
    suspend operator fun invoke() {
        // The error is cleared before the call so a message from an earlier attempt does not stay
        // up during this one.
        busy.value = true
        errorMsg.value = null
        // Cancellation propagates; timeouts and other errors become a failure
        val result: Result<String> = try {
            Result.success(OfflineDevicesApi.revoke(row.deviceId))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            Result.failure(e)
        }
        result.onSuccess {
            infoMsg.value = StaffWords.removed()
            // Each success raises the counter by one, for example from 3 to 4, so anything keyed
            // on reload sees a new value.
            reload.intValue = reload.intValue + 1
        }
        result.onFailure {
            errorMsg.value = it.userText()
        }
        busy.value = false
    }
}
