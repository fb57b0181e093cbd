/*
 * Captures a WorkUnit, its ShopFacts, three callbacks and several flags and counters, then
 * forwards them with a Composer and an Int to one of two composable functions in BizStateKt. Both
 * targets take the same thirteen arguments in the same order, so classId alone decides which one
 * renders.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer

class BizStateLambda11 : Function2<Any?, Any?, Any?> {
    val enabled: Boolean

    val facts: ShopFacts

    val flag: Boolean

    val index: Int

    /**
     * Stored as Function0<*> and cast to Function0<Unit?> at call time. The cast checks only the
     * Function0 type, not its type argument, so any Function0 passes.
     */
    val onFirst: Function0<*>

    val onSecond: Function0<*>

    val onThird: Function0<*>

    val seed: Long

    val unit: WorkUnit

    val visible: Boolean

    val count: Int

    val classId: Int


    constructor(
        unit: WorkUnit,
        facts: ShopFacts,
        flag: Boolean,
        seed: Long,
        onFirst: Function0<*>,
        onSecond: Function0<*>,
        onThird: Function0<*>,
        enabled: Boolean,
        visible: Boolean,
        index: Int,
        count: Int,
        kind: Int
    ) {
        classId = kind
        this.unit = unit
        this.facts = facts
        this.flag = flag
        this.seed = seed
        this.onFirst = onFirst
        this.onSecond = onSecond
        this.onThird = onThird
        this.enabled = enabled
        this.visible = visible
        this.index = index
        this.count = count
    }


    /**
     * The Composer cast runs before the branch, so a non-Composer p1 fails for both kinds. classId
     * 0 picks the first target and any other value the second.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer: Composer = p1 as Composer
        if (classId == 0) {
            val intValue: Int = p2 as Int
            return BizStateKt.`$r8$lambda$hucMPK3paHLPLVLY7NpBFr3t57Y`(
                unit,
                facts,
                flag,
                seed,
                onFirst as Function0<Unit?>,
                onSecond as Function0<Unit?>,
                onThird as Function0<Unit?>,
                enabled,
                visible,
                index,
                count,
                composer,
                intValue
            )
        } else {
            val intValue2: Int = p2 as Int
            return BizStateKt.`$r8$lambda$MTkkTesgVJzA1A3Cj8xNw_vXVjg`(
                unit,
                facts,
                flag,
                seed,
                onFirst as Function0<Unit?>,
                onSecond as Function0<Unit?>,
                onThird as Function0<Unit?>,
                enabled,
                visible,
                index,
                count,
                composer,
                intValue2
            )
        }
    }
}
