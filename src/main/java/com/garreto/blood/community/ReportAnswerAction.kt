/*
 * When invoked, sets the report target to the tag "answer" paired with this answer's id.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState

internal class ReportAnswerAction(
    private val answer: Answer,
    private val reportTarget: MutableState<Pair<String, String>?>,
) : () -> Unit {
    override fun invoke() {
        val value = answer.id
        reportTarget.value = "answer" to value
    }
}
