/*
 * Packs the request-detail state into one callable object that forwards every field, unchanged, to
 * onConfirmClick or onDonateClick.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing () -> Unit lets an instance be passed wherever an onClick lambda is expected.
 */
class RequestDetailLambda(
    val request: com.garreto.blood.core.data.BloodRequest,
    val uid: String?,
    val onProfileChanged: (com.garreto.blood.core.data.Profile) -> Unit,
    val scope: CoroutineScope,
    val busyDelegate: MutableState<Boolean>,
    val confirmReportDelegate: MutableState<Boolean>,
    val counter: MutableIntState,
    val classId: Int
) : () -> Unit {
    // One class serves two click handlers, selected by classId
    override fun invoke() = when (classId) {
        // classId 0 picks confirm, and any other value, not only 1, picks donate.
        0 -> onConfirmClick(request, uid, onProfileChanged, scope, busyDelegate, confirmReportDelegate, counter)
        else -> onDonateClick(request, uid, onProfileChanged, scope, busyDelegate, confirmReportDelegate, counter)
    }
}
