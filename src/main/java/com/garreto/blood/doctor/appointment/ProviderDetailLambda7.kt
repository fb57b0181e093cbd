/*
 * Runs one of three actions bound to index when called with no arguments, chosen by classId.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.snapshots.SnapshotStateList

// No-argument callback bound to an index; classId picks the target.
internal class ProviderDetailLambda7(
    private val target: Any,
    private val index: Int,
    private val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // For classId 0 and 1, target must be a one-argument function, and for any other value it
        // must be a SnapshotStateList, or the cast throws.
        return when (classId) {
            0 -> onIndexChanged(index, target as (Any?) -> Any?)
            1 -> onIndexReset(index, target as (Any?) -> Any?)
            else -> removeChamberItem(target as SnapshotStateList<Any?>, index)
        }
    }
}
