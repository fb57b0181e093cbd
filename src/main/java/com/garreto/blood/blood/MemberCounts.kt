/*
 * Member tallies that default to zero, with per-group counts keyed by group string.
 */
package com.garreto.blood.blood

data class MemberCounts(val active: Int = 0, val requested: Int = 0,
                        val canDonate: Int = 0, val byGroup: Map<String, Int> = emptyMap())
