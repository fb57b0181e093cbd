/*
 * Wraps the give-package screen's arguments in an object whose composable invoke renders
 * GivePackageBody with them unchanged and in the same order.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.Composable

internal class GivePackageScreenLambda(private val doctorUid: String, private val owner: Boolean, private val onlineOk: Boolean, private val target: GiveTarget, private val onClose: () -> Unit, private val onMakeType: () -> Unit, private val onDone: (payRequestError: String?) -> Unit) {
    @Composable
    operator fun invoke() {
        GivePackageBody(doctorUid, owner, onlineOk, target, onClose, onMakeType, onDone)
    }
}
