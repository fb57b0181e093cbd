/*
 * One member's email, status and name, stored as unvalidated strings.
 */
package com.garreto.blood.rx

data class RxTeamMember(
    val email: String,
    val status: String,
    val name: String,
)
