/*
 * A content-type function for answer lists that gives every answer null.
 */
package com.garreto.blood.community

object AnswerContentTypeNone : Function1<Answer, String?> {
    operator override fun invoke(answer: Answer): String? = null
}
