/*
 * Forwards a composer and an int to one of two QueueViewKt content functions. It passes them along
 * with the captured chamber, text, nested content and flags, in that order.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer

/** Composable content lambda selected by [classId], capturing a chamber, a text and content. */
class QueueViewKtExternalSyntheticLambda22(
    @JvmField val chamber: QueueChamber,
    @JvmField val text: String,
    @JvmField val content: Function2<*, *, *>,
    @JvmField val flags: Int,
    @JvmField val classId: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(o: Any?, o1: Any?): Any? {
        // Only id 0 selects the first target, and every other id selects the second. Both branches
        // cast o to Composer and o1 to Int.
        return when (classId) {
            0 -> QueueViewKt.`$r8$lambda$MRnEAH_buFTCAVxqQ6l9tnv2OqQ`(chamber, text, content, flags, o as Composer, o1 as Int)
            else -> QueueViewKt.`$r8$lambda$s3m8GRXYNh7hwTOitBRJzV6UXDw`(chamber, text, content, flags, o as Composer, o1 as Int)
        }
    }
}
