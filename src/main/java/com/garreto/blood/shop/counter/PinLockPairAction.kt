/*
 * Packs several desk and PIN lock callbacks into one no-argument function class holding two
 * untyped values; invoke casts first and second to the types its classId expects and returns
 * whatever the chosen function returns.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Shared no-argument callback over two captured values; [classId] picks which action runs. */
class PinLockPairAction(
    val classId: Int,
    val first: Any?,
    val second: Any?
) : () -> Any? {
    override fun invoke(): Any? {
        // The captured values must match the classId: a value of an unrelated class makes the cast
        // throw ClassCastException when invoked.
        when (classId) {
            0 -> {
                return unlockThen(
                    first as StaffLock,
                    second as () -> Unit
                )
            }

            1 -> {
                return approveDeskPerson(
                    first as DeskPerson,
                    second as MutableState<*>
                )
            }

            // Here first is the callback and second the person, the reverse of branch 1's order.
            2 -> {
                val person = second as DeskPerson
                return pickDeskPerson(
                    first as (DeskPerson) -> Unit,
                    person
                )
            }

            3 -> {
                return chooseDeskSetupOption(
                    first as Triple<*, *, *>,
                    second as MutableState<*>
                )
            }

            4 -> {
                return launchDeskSession(
                    first as CoroutineScope,
                    second as DeskSession
                )
            }

            5 -> {
                return endDeskSession(
                    first as DeskSession,
                    second as MutableState<*>
                )
            }

            else -> {
                // Any classId outside 0 to 5, such as 6, lands here, with first as the state and
                // second as the counter.
                val state = first as MutableState<*>
                return advanceDeskCounter(
                    second as MutableIntState,
                    state
                )
            }
        }
    }
}
