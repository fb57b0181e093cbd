/*
 * Holds a fixed set of section arguments (an Rx, a Profile, a snackbar host state, three callbacks
 * and two flag ints) and replays them later as a function of a Composer and an Int. The classId
 * set at construction picks which of two restart functions receives them on each call, and the
 * captured values never change after construction.
 */
package com.garreto.blood.rx

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer

import com.garreto.blood.core.data.Profile

// Dispatches to one of two recomposition lambdas depending on classId
class RxActivitySectionKtExternalSyntheticLambda11(private val rx: Rx,
                                                   private val profile: Profile,
                                                   private val snackbarHostState: SnackbarHostState,
                                                   private val function: Function1<*, *>,
                                                   private val function1: Function1<*, *>,
                                                   private val function2: Function2<*, *, *>,
                                                   private val changedFlags: Int,
                                                   private val defaultFlags: Int,
                                                   private val classId: Int) : Function2<Composer, Int, Any?> {

    /**
     * The composer and intValue arrive at call time and are appended after the eight captured
     * values, so this order must match the parameters of both target functions.
     */
    override fun invoke(composer: Composer, intValue: Int): Any? {
        // Only classId 0 reaches rxSectionRestart, and any other value, negative ones included,
        // goes to otherRxSectionRestart.
        return when (classId) {
            0 -> rxSectionRestart(rx, profile, snackbarHostState, function, function1, function2,
                    changedFlags, defaultFlags, composer, intValue)
            else -> otherRxSectionRestart(rx, profile, snackbarHostState, function, function1, function2,
                    changedFlags, defaultFlags, composer, intValue)
        }
    }
}
