package com.garreto.blood.shop.counter

import com.garreto.blood.shop.offline.Offline
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Enables the offline shop for the device; failures other than a real cancellation are ignored. */
internal suspend fun activateOffline(device: DeskDevice) {
    try {
        Offline.enableShop(
            device.deviceId,
            device.series,
            device.secret,
            device.kind,
            device.bizId,
            device.bizName,
        )
    } catch (e: Throwable) {
        // A timeout is swallowed like any other failure, so the caller carries on; real
        // cancellation still propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}
