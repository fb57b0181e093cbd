/*
 * A no-argument function over an engine; classId 0 through 8 runs the action with the same number,
 * and any other id, negatives included, runs action9.
 */
package com.garreto.blood.shop.offline

class OfflineEngineLambda8(private val engine: OfflineEngine, val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? =
            when (classId) {
                0 -> engine.action0()
                1 -> engine.action1()
                2 -> engine.action2()
                3 -> engine.action3()
                4 -> engine.action4()
                5 -> engine.action5()
                6 -> engine.action6()
                7 -> engine.action7()
                8 -> engine.action8()
                else -> engine.action9()
            }
}
