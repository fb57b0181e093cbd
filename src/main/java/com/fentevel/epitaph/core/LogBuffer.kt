/*
 * Holds a fixed list of work constraint controllers and checks a WorkSpec against them. The list
 * is either supplied by the caller or built from system trackers; areAllConstraintsMet then reads
 * each relevant tracker's current state and logs which controllers block the work.
 */
package com.fentevel.epitaph.core

import androidx.work.Logger
import androidx.work.impl.constraints.WorkConstraintsTrackerKt
import androidx.work.impl.constraints.controllers.BatteryNotLowController
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.constraints.controllers.NetworkMeteredController
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec
import java.util.ArrayList
import java.util.Collections

class LogBuffer {
    val logs: List<ConstraintController<*>>

    constructor(logs: ArrayList<ConstraintController<*>>) {
        // The unmodifiable wrapper is a view, so later changes to the caller's ArrayList still
        // show through logs.
        this.logs = Collections.unmodifiableList(logs)
    }

    constructor(trackers: Trackers) {
        val networkStateTracker = trackers.networkStateTracker
        // Seven controllers, five sharing the network state tracker; this order is the order they
        // are checked and named in the debug message.
        this.logs = listOf<ConstraintController<*>>(
            BatteryNotLowController(trackers.batteryChargingTracker, 1),
            BatteryNotLowController(trackers.batteryNotLowTracker),
            BatteryNotLowController(trackers.storageNotLowTracker, 4),
            BatteryNotLowController(networkStateTracker, 2),
            BatteryNotLowController(networkStateTracker, 3),
            NetworkNotRoamingController(networkStateTracker),
            NetworkMeteredController(networkStateTracker)
        )
    }

    /**
     * Only controllers whose hasConstraint accepts the spec are consulted. An empty list, or a
     * spec none of them apply to, yields true. Several entries are BatteryNotLowController, so the
     * message can repeat that name, e.g. "Work abc constrained by BatteryNotLowController,
     * BatteryNotLowController".
     */
    fun areAllConstraintsMet(spec: WorkSpec): Boolean {
        val unconstrainedConstraints = mutableListOf<ConstraintController<*>>()
        logs.forEach {
            @Suppress("UNCHECKED_CAST")
            val controller = it as ConstraintController<Any?>
            if (controller.hasConstraint(spec)) {
                val state = controller.tracker.readSystemState()
                if (controller.isConstrained(state)) {
                    unconstrainedConstraints.add(it)
                }
            }
        }
        if (unconstrainedConstraints.isNotEmpty()) {
            Logger.LogcatLogger.get().debug(
                WorkConstraintsTrackerKt.TAG,
                "Work ${spec.id} constrained by " +
                        unconstrainedConstraints.joinToString(", ") {
                            it.javaClass.simpleName
                        }
            )
        }
        return unconstrainedConstraints.isEmpty()
    }
}
