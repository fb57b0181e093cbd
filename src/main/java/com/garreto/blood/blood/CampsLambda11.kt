/*
 * Runs a composable call for a Camp, an OrgMember or a BloodRequest, chosen by choice. It passes
 * number and the composer flags straight through. Choice 2 or any other value goes to the request
 * call, and the subject cast throws if it does not match.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.BloodRequest

class CampsLambda11(
    val subject: Any?,
    val number: Int,
    val choice: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val choice = this.choice
        val composer = composerArg as Composer
        val changed = changedArg as Int
        return when (choice) {
            0 -> campSummaryRestart(subject as Camp, number, composer, changed)
            1 -> orgMemberBadgeRestart(subject as OrgMember, number, composer, changed)
            else -> requestReachRestart(subject as BloodRequest, number, composer, changed)
        }
    }
}
