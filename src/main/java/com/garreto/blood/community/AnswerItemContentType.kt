/*
 * Adapts a per-answer content-type function to the index-based lookup a lazy list uses.
 */
package com.garreto.blood.community

class AnswerItemContentType(private val contentType: (Answer) -> Any?, private val answers: List<Answer>) : Function1<Int, Any?> {
    operator override fun invoke(index: Int): Any? = contentType(answers[index])
}
