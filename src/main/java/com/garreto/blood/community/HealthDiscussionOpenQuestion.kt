/*
 * Builds a click handler that opens the given question by its id.
 */
package com.garreto.blood.community

internal fun HealthDiscussionOpenQuestion(onOpenQuestion: (String) -> Unit, q: Question): () -> Unit =
    { onOpenQuestion(q.id) }
