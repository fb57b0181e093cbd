/*
 * Holds one page of members with their counts and a nullable next value.
 */
package com.garreto.blood.blood

data class MemberPage(val counts: MemberCounts, val items: List<OrgMember>, val next: Int?)
