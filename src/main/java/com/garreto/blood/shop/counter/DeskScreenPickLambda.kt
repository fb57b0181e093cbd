/*
 * Holds a session and id, and invoke() passes the id to session.pick.
 */
package com.garreto.blood.shop.counter

class DeskScreenPickLambda(private val session: DeskSession, private val id: String) {
    suspend fun invoke() {
        session.pick(id)
    }
}
