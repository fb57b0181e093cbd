/*
 * Writes each value it is invoked with into one held MutableState, and classId fixes the type that
 * value must have.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState

// One callback class shared by several screens; classId picks which state update runs.
@Suppress("UNCHECKED_CAST")
class PostTipScreenLambda(
    val classId: Int,
    val state: MutableState<*>,
) : Function1<Any?, Any?> {
    /**
     * The cast of p1 is checked, so a null or wrongly typed argument throws before any write. The
     * cast of state is unchecked, so a state of the wrong type only fails when its value is later
     * read.
     */
    override fun invoke(p1: Any?): Any {
        val state = state
        // Every branch evaluates to Unit, which is the result of its assignment lambda.
        return when (classId) {
            0 -> ({ migrated: String ->
                (state as MutableState<String>).value = migrated
            })(p1 as String)
            1 -> ({ migrated: String ->
                (state as MutableState<String>).value = migrated
            })(p1 as String)
            2 -> ({ migrated: String ->
                (state as MutableState<String>).value = migrated
            })(p1 as String)
            3 -> ({ migrated: String ->
                (state as MutableState<String>).value = migrated
            })(p1 as String)
            // Id 4 expects a Map, ids 6, 8 and 9 expect a Boolean, and all other ids, unknown ones
            // included, expect a String.
            4 -> ({ migrated: Map<*, *> ->
                (state as MutableState<Map<*, *>>).value = migrated
            })(p1 as Map<*, *>)
            5 -> ({ migrated: String ->
                (state as MutableState<String>).value = migrated
            })(p1 as String)
            6 -> ({ migrated: Boolean ->
                (state as MutableState<Boolean>).value = migrated
            })(p1 as Boolean)
            7 -> ({ migrated: String ->
                (state as MutableState<String>).value = migrated
            })(p1 as String)
            8 -> ({ migrated: Boolean ->
                (state as MutableState<Boolean>).value = migrated
            })(p1 as Boolean)
            9 -> ({ migrated: Boolean ->
                (state as MutableState<Boolean>).value = migrated
            })(p1 as Boolean)
            // Ids 0 to 3, 5, 7 and 10 are String writes that behave the same as the fallback
            // branch.
            10 -> ({ migrated: String ->
                (state as MutableState<String>).value = migrated
            })(p1 as String)
            else -> ({ it: String ->
                (state as MutableState<String>).value = it
            })(p1 as String)
        }
    }
}
