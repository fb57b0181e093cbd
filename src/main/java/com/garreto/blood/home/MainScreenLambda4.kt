/*
 * A two-argument function object over a captured list, two Ints and a callback, used either to
 * recompose the request list or to update the chamber editor. Both public constructors take the
 * same parameter types, and the order of the first two tells them apart.
 */
package com.garreto.blood.home

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.chamberEditorUpdate

/** Two-argument lambda shared by two call sites; [variant] selects the captured call. */
class MainScreenLambda4 private constructor(
    private val variant: Int,
    private val urgent: List<*>,
    private val r: Int,
    private val onOpenRequest: Function1<*, *>,
    private val changed: Int
) : (Any?, Any?) -> Any? {

    /**
     * Overload resolution picks this constructor when the List comes first, which gives variant 0.
     */
    constructor(urgent: List<*>, r: Int, onOpenRequest: Function1<*, *>, changed: Int) :
        this(0, urgent, r, onOpenRequest, changed)

    /**
     * Putting the callback first selects variant 1; the stored fields stay the same.
     */
    constructor(onOpenRequest: Function1<*, *>, urgent: List<*>, r: Int, changed: Int) :
        this(1, urgent, r, onOpenRequest, changed)

    /**
     * In variant 0 first must be a Composer and second an Int; in variant 1 both must be Ints.
     */
    override fun invoke(first: Any?, second: Any?): Any? =
        when (variant) {
            0 -> requestListRecompose(
                urgent,
                r,
                onOpenRequest,
                changed,
                first as Composer,
                second as Int
            )
            else -> chamberEditorUpdate(
                onOpenRequest,
                urgent,
                r,
                changed,
                first as Int,
                second as Int
            )
        }
}
