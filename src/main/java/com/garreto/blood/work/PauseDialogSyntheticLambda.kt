package com.garreto.blood.work

import androidx.compose.runtime.MutableState

// lambda مدموج: classId يحدّد أيّ جسم يُنفَّذ، وtarget مخزَّن كـ Any ويُحوَّل للنوع المطلوب عند الاستدعاء.
internal class PauseDialogSyntheticLambda private constructor(
    private val classId: Int,
    private val index: Int,
    private val target: Any,
) : () -> Any? {
    constructor(index: Int, state: MutableState<Int>) : this(0, index, state)

    constructor(index: Int, onSelect: (Any) -> Unit) : this(1, index, onSelect)

    /**
     * The casts are unchecked. Because the primary constructor is private, each public constructor
     * fixes a classId that matches its target type.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> pauseDialogLambda(index, target as MutableState<Int>)
        else -> fixedTabsTabLambda(index, target as (Any) -> Unit)
    }
}
