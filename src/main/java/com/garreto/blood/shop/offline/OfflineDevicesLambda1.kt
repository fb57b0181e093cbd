/*
 * Packs two shared states into a no-argument callback whose classId picks which handler receives
 * them.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState

class OfflineDevicesLambda1(private val first: MutableState<MachineEnrollmentMaterial>, private val second: MutableState<DeviceEnrollmentLink?>, private val classId: Int) : () -> Unit {  override fun invoke() {
    // Any classId other than 0 or 1 falls to offlineSalePanelLambda.
    return when (classId) {
        0 -> offlineDevicesLambda(first, second)
        1 -> offlineBillPanelsLambda(first, second)
        else -> offlineSalePanelLambda(first, second)
    }
}
}
