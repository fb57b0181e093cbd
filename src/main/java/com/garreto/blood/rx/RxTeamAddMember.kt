/*
 * Adds a member by email and clears the input only after success.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

internal suspend fun addRxTeamMember(email: String, input: MutableState<String>): RxTeam {
    val team = RxApi.teamAdd(email)
    input.value = ""
    return team
}
