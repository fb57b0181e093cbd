/*
 * Adapts a per-answer key function to an index-based lookup into answers.
 */
package com.garreto.blood.community

class AnswerItemKey(private val key: (Answer) -> Any, private val answers: List<Answer>) : Function1<Int, Any> {
    operator override fun invoke(index: Int): Any = key(answers[index])
}
