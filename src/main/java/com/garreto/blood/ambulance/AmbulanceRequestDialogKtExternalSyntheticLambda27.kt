/*
 * Captures a destination picker's title, candidate list, current selection, query and pick
 * callback, then replays them with a composer when invoked. classId 0 runs lambdaPick; anything
 * else runs lambdaDestPicker. All fields are assigned once in the only constructor, so every
 * invocation passes identical captured values.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composer

/** Composable restart callback; [classId] selects which of the two bodies runs. */
class AmbulanceRequestDialogKtExternalSyntheticLambda27 : Function2<Any?, Any?, Any?> {
    private val classId: Int
    private val title: String
    private val items: List<Dest>
    private val dest: Dest?
    private val query: String
    private val onPick: (Dest) -> Unit
    /**
     * Flags captured at creation, passed alongside the flags supplied at invoke time.
     */
    private val changed: Int

    constructor(
        title: String,
        items: List<Dest>,
        dest: Dest?,
        query: String,
        onPick: (Dest) -> Unit,
        changed: Int,
        classId: Int
    ) {
        this.classId = classId
        this.title = title
        this.items = items
        this.dest = dest
        this.query = query
        this.onPick = onPick
        this.changed = changed
    }

    /**
     * Non-Composer or non-Int arguments throw ClassCastException.
     */
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        return when (classId) {
            0 -> lambdaPick(
                title,
                items,
                dest,
                query,
                onPick,
                changed,
                composer as Composer,
                changedFlags as Int
            )
            else -> lambdaDestPicker(
                title,
                items,
                dest,
                query,
                onPick,
                changed,
                composer as Composer,
                changedFlags as Int
            )
        }
    }

}
