/*
 * Captures one String and a changed-flags word. When invoked with a Composer and an Int, it
 * forwards them to one of twelve text recompose functions picked by classId.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Recomposition callback for composables taking a single text argument; classId selects the target.
class RxSendLambda1(
    val text: String,
    val changed: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val id = classId
        // p1 and p2 are cast once before the when because every target takes the same Composer and
        // Int pair.
        val composer = p1 as Composer
        val intValue = p2 as Int
        return when (id) {
            0 -> RxSendKt.sendLabelRecompose(text, changed, composer, intValue)
            1 -> RxExercisesKt.exerciseLabelRecompose(text, changed, composer, intValue)
            2 -> RxPaperKt.paperTitleRecompose(text, changed, composer, intValue)
            3 -> RxPaperKt.paperLineRecompose(text, changed, composer, intValue)
            4 -> RxPaperKt.paperNoteRecompose(text, changed, composer, intValue)
            5 -> RxPhotoOrderKt.photoTitleRecompose(text, changed, composer, intValue)
            6 -> RxPhotoOrderKt.photoHintRecompose(text, changed, composer, intValue)
            7 -> RxPhotoOrderKt.photoNoteRecompose(text, changed, composer, intValue)
            8 -> RxSendKt.sendHintRecompose(text, changed, composer, intValue)
            9 -> RxSendKt.sendNoteRecompose(text, changed, composer, intValue)
            // Ids 11 and above, and negative ids, fall through to templateLabelRecompose.
            10 -> RxSendKt.sendTitleRecompose(text, changed, composer, intValue)
            else -> RxTemplatesKt.templateLabelRecompose(text, changed, composer, intValue)
        }
    }
}
