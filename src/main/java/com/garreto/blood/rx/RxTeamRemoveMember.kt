/*
 * Asks RxApi to remove the member by email, returning its RxTeam result.
 */
package com.garreto.blood.rx

internal suspend fun removeRxTeamMember(member: RxTeamMember) = RxApi.teamRemove(member.email)
