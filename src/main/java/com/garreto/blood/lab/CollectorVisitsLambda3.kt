package com.garreto.blood.lab

import android.content.Context

// Text callback bound to a Context; classId selects the action.
class CollectorVisitsLambda3(
    private val context: Context,
    private val classId: Int
) : (String?) -> Unit {
    override fun invoke(p1: String?): Unit {
        return when (classId) {
            // Only classId 0 runs the primary action; any other value runs the secondary one. p1
            // may be null.
            0 -> collectorContextAction(context, p1)
            else -> collectorContextSecondaryAction(context, p1)
        }
    }
}
