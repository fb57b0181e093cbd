/*
 * Holds a session and PIN, and invoke() passes the PIN to session.enter.
 */
package com.garreto.blood.shop.counter

class DeskScreenEnterLambda(private val session: DeskSession, private val pin: String) {
    suspend fun invoke() = session.enter(pin)
}
