/*
 * Fills a lazy list for either the lab pick dialog or the pharmacy pick dialog, depending on which
 * public constructor built it. Both constructors pack their arguments into the same private slots.
 * invoke then casts them back for labPickDialogListContent or pharmacyPickDialogListContent.
 * Because the slots are shared, each loosely typed field holds a different type in each mode.
 */
package com.garreto.blood.rx

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.CoroutineScope

// Builds the list content of the lab (classId 0) or pharmacy (classId 1) pick dialog
class RxActivitySectionKtLabPickDialog33ExternalSyntheticLambda0 private constructor(
        private val classId: Int,
        private val listOrText: Any?,
        private val rx: Rx,
        private val labOrCallback: Any?,
        private val state3: MutableState<*>,
        private val state4: MutableState<*>,
        private val state5: MutableState<*>,
        private val state6: MutableState<*>,
        private val scope: CoroutineScope,
        private val callbackOrState: Any?,
        private val context: Context,
        private val state10: MutableState<*>,
        private val state11: MutableState<*>,
        private val state12: MutableState<*>) : Function1<LazyListScope, Any?> {

    /**
     * Lab mode (classId 0) puts the selected-tests list in listOrText, the optional fixed lab in
     * labOrCallback and onSent in callbackOrState.
     */
    constructor(rx: Rx, lab: Lab?, scope: CoroutineScope, onSent: Function2<*, *, *>, context: Context,
                list: SnapshotStateList<*>, state3: MutableState<*>, state4: MutableState<*>,
                state5: MutableState<*>, state6: MutableState<*>, state10: MutableState<*>,
                state11: MutableState<*>, state12: MutableState<*>) :
            this(0, list, rx, lab, state3, state4, state5, state6, scope, onSent, context, state10, state11, state12)

    /**
     * Pharmacy mode (classId 1) puts the string in listOrText, the callback in labOrCallback and
     * state8 in callbackOrState.
     */
    constructor(s: String?, context: Context, scope: CoroutineScope, rx: Rx, function: Function1<*, *>,
                state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>,
                state6: MutableState<*>, state10: MutableState<*>, state11: MutableState<*>,
                state12: MutableState<*>, state8: MutableState<*>) :
            this(1, s, rx, function, state3, state4, state5, state6, scope, state8, context, state10, state11, state12)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyListScope: LazyListScope): Any? {
        // Since the primary constructor is private, only 0 and 1 ever occur, and anything other
        // than 0 is treated as pharmacy mode.
        return when (classId) {
            // The cast to SnapshotStateList<String> checks only the list class, not its element
            // type, while the Lab? cast is checked fully.
            0 -> labPickDialogListContent(listOrText as SnapshotStateList<String>, rx, labOrCallback as Lab?,
                    state3, state4, state5, state6, scope, callbackOrState as Function2<*, *, *>, context,
                    state10, state11, state12, lazyListScope)
            else -> pharmacyPickDialogListContent(listOrText as String?, context, scope, rx,
                    labOrCallback as Function1<*, *>, state3, state4, state5, state6, state10, state11, state12,
                    callbackOrState as MutableState<*>, lazyListScope)
        }
    }
}
