/*
 * Replays one of three recorded composable calls that each take the stored String and Int, with
 * classId choosing the call.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer

/** Restart lambda shared by several composables; [classId] selects which one it calls. */
class CommonSyntheticLambda9 : Function2<Any?, Any?, Any?> {
    val text: String
    val changed: Int
    val classId: Int

    constructor(text: String, changed: Int, classId: Int) {
        this.classId = classId
        this.text = text
        this.changed = changed
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Both casts run before the branch is chosen, so a wrong p1 or p2 fails for every classId.
        val composer = p1 as Composer
        val intValue = p2 as Int
        when (this.classId) {
            0 -> return commonLambdaF(this.text, this.changed, composer, intValue)
            1 -> return areaPickerLambdaD(this.text, this.changed, composer, intValue)
            else -> return commonLambdaG(this.text, this.changed, composer, intValue)
        }
    }
}
