/*
 * A no-argument function binding an engine and a text; classId picks one of four engine text
 * actions, and any id above 2 runs the fourth.
 */
package com.garreto.blood.shop.offline

class OfflineEngineLambda6(private val engine: OfflineEngine, private val text: String, val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? =
            when (classId) {
                0 -> engine.textAction0(text)
                1 -> engine.textAction1(text)
                2 -> engine.textAction2(text)
                else -> engine.textAction3(text)
            }
}
