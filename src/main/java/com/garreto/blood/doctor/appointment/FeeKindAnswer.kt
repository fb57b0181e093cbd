/*
 * Holds an optional fee kind, fee and lastSeen; feeKindSet is stored separately, so it does not
 * depend on whether feeKind is null.
 */
package com.garreto.blood.doctor.appointment

data class FeeKindAnswer(val feeKind: String?, val feeKindSet: Boolean, val fee: Double?, val lastSeen: Long?)
