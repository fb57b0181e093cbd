/*
 * Bundles a filter, late-notice or patient-update call with its arguments so it can run later as a
 * zero-argument function. Each constructor fixes its own classId (0, 1 or 2), and invoke casts the
 * shared slots back according to that id. The slot roles differ by id: second holds a ListingSort,
 * a Function0 or a String, and third holds a Context or a QueueRow. The four state slots are typed
 * MutableState<*> so that one field set fits every layout.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.listings.ListingSort
import kotlinx.coroutines.CoroutineScope

/** One shared function object; [classId] picks which body runs. */
class ProviderListLambda23 : Function0<Any?> {
    val classId: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val text: String
    val firstState: androidx.compose.runtime.MutableState<*>
    val secondState: androidx.compose.runtime.MutableState<*>
    val thirdState: androidx.compose.runtime.MutableState<*>
    val fourthState: androidx.compose.runtime.MutableState<*>

    /**
     * Layout for id 0: filter and sort go in first and second and the context in third, and branch
     * 0 reads the four states as two nullable strings, a nullable sort and a Boolean.
     */
    constructor(careFilter: CareFilter, listingSort: ListingSort, context: Context, str: String, state: androidx.compose.runtime.MutableState<*>, state2: androidx.compose.runtime.MutableState<*>, state3: androidx.compose.runtime.MutableState<*>, state4: androidx.compose.runtime.MutableState<*>) {
        this.classId = 0
        this.first = careFilter
        this.second = listingSort
        this.third = context
        this.text = str
        this.firstState = state
        this.secondState = state2
        this.thirdState = state3
        this.fourthState = state4
    }

    /**
     * Layout for id 1: the argument order differs from the field order, so the callback goes to
     * second and the context to third.
     */
    constructor(coroutineScope: CoroutineScope, state: androidx.compose.runtime.MutableState<*>, state2: androidx.compose.runtime.MutableState<*>, state3: androidx.compose.runtime.MutableState<*>, str: String, state4: androidx.compose.runtime.MutableState<*>, context: Context, function0: Function0<*>) {
        this.classId = 1
        this.first = coroutineScope
        this.firstState = state
        this.secondState = state2
        this.thirdState = state3
        this.text = str
        this.fourthState = state4
        this.third = context
        this.second = function0
    }

    /**
     * Layout for id 2: the MutableIntState fits the MutableState<*> field because it is a
     * MutableState<Int>, and the last branch casts it back to MutableIntState.
     */
    constructor(coroutineScope: CoroutineScope, str: String, state: androidx.compose.runtime.MutableState<*>, state2: androidx.compose.runtime.MutableState<*>, str2: String, queueRow: QueueRow, state3: androidx.compose.runtime.MutableState<*>, state4: androidx.compose.runtime.MutableIntState) {
        this.classId = 2
        this.first = coroutineScope
        this.text = str
        this.firstState = state
        this.secondState = state2
        this.second = str2
        this.third = queueRow
        this.thirdState = state3
        this.fourthState = state4
    }

    override fun invoke(): Any? {
        return when (this.classId) {
            0 -> {
                val careFilter = this.first as CareFilter
                val listingSort = this.second as ListingSort
                val context = this.third as Context
                val str = this.text
                val state = this.firstState as androidx.compose.runtime.MutableState<String?>
                val state2 = this.secondState as androidx.compose.runtime.MutableState<String?>
                val state3 = this.thirdState as androidx.compose.runtime.MutableState<ListingSort?>
                val state4 = this.fourthState as androidx.compose.runtime.MutableState<Boolean>
                applyCareFilter(
                    careFilter, listingSort, context, str, state, state2, state3, state4
                )
            }
            1 -> {
                // Only firstState is read here as a non-null String; the other three states allow
                // null.
                submitLateNotice(
                    this.first as CoroutineScope,
                    this.firstState as androidx.compose.runtime.MutableState<String>,
                    this.secondState as androidx.compose.runtime.MutableState<String?>,
                    this.thirdState as androidx.compose.runtime.MutableState<String?>,
                    this.text,
                    this.fourthState as androidx.compose.runtime.MutableState<String?>,
                    this.third as Context,
                    this.second as Function0<Unit>
                )
            }
            else -> {
                // Any id other than 0 and 1 lands here and reads the slots in the id 2 layout.
                updateTodayPatient(
                    first as CoroutineScope,
                    text,
                    firstState as androidx.compose.runtime.MutableState<String>,
                    secondState as androidx.compose.runtime.MutableState<String>,
                    second as String,
                    third as QueueRow,
                    thirdState as androidx.compose.runtime.MutableState<Boolean>,
                    fourthState as androidx.compose.runtime.MutableIntState
                )
            }
        }
    }
}
