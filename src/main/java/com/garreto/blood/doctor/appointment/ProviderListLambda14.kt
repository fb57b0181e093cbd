/*
 * Packages a deferred call for the provider list and queue screens as a zero-argument function:
 * invoke casts four untyped slots back to the types one target function needs and calls it. The
 * first constructor takes the id from its caller and serves ids 0 and 1, while the other two fix
 * ids 3 and 2. What each slot holds changes with the id, so a constructor and the branch that
 * reads it must agree on that layout.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.listings.ListingSort

/** One shared function object; [classId] picks which body runs. */
class ProviderListLambda14 : Function0<Any?> {
    val classId: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(i: Int, state: androidx.compose.runtime.MutableState<*>, o: Any?, o2: Any?, o3: Any?) {
        this.classId = i
        this.first = o
        this.second = state
        this.third = o2
        this.fourth = o3
    }

    constructor(list: List<*>, queueChamber: QueueChamber, state: androidx.compose.runtime.MutableState<*>, state2: androidx.compose.runtime.MutableState<*>) {
        this.classId = 3
        this.first = list
        this.third = queueChamber
        this.second = state
        this.fourth = state2
    }

    constructor(function2: Function2<*, *, *>, queueRow: QueueRow, s: String, queueChamber: QueueChamber) {
        this.classId = 2
        this.first = function2
        this.second = queueRow
        this.fourth = s
        this.third = queueChamber
    }

    override fun invoke(): Any? {
        return when (this.classId) {
            0 -> {
                val text = this.fourth as String
                val callback = this.first as Function1<String, Unit>
                val state = this.second as androidx.compose.runtime.MutableState<String?>
                val context = this.third as Context
                onProviderAction(callback, state, context, text)
            }
            1 -> {
                startProviderFilterDraft(this.first as ListingSort, this.second as androidx.compose.runtime.MutableState<CareFilter>, this.third as androidx.compose.runtime.MutableState<CareFilter?>, this.fourth as androidx.compose.runtime.MutableState<ListingSort?>)
            }
            2 -> {
                onChamberRowAction(this.first as Function2<QueueRow, String, Unit>, this.second as QueueRow, this.fourth as String, this.third as QueueChamber)
            }
            else -> {
                // Reached for id 3 from the list constructor, and for any id other than 0, 1 and
                // 2, whose slots are then cast as a list, a chamber and two states.
                pickQueueRow(
                    first as List<QueueRow>,
                    third as QueueChamber,
                    second as androidx.compose.runtime.MutableState<QueueRow?>,
                    fourth as androidx.compose.runtime.MutableState<Boolean>
                )
            }
        }
    }
}
