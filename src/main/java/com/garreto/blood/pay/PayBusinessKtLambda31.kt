/*
 * Captures a label, a list and a count. Given a Composer and an Int, it passes label, list, count,
 * the composer and that Int to one of three list renderers chosen by classId.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.work.report.recomposePhoneList
import com.garreto.blood.work.report.recomposePhoneListSecondary

class PayBusinessKtLambda31 : Function2<Composer, Int, Any?> {
    val list: List<*>
    val label: String
    val count: Int
    // Chooses which captured call invoke() forwards to.
    val classId: Int

    /**
     * This constructor always sets classId 0, so it only ever reaches recomposeTextList.
     */
    constructor(c: String, list: List<*>, i: Int) : super() {
        classId = 0
        label = c
        this.list = list
        count = i
    }

    /**
     * Takes classId from i2: 1 gives recomposePhoneList, and any value other than 0 or 1 gives
     * recomposePhoneListSecondary. For example, (list, 5, 2, "a") calls
     * recomposePhoneListSecondary("a", list, 5, composer, i).
     */
    constructor(list: List<*>, i: Int, i2: Int, c: String) : super() {
        classId = i2
        this.list = list
        label = c
        count = i
    }

    override fun invoke(composer: Composer, i: Int): Any? = when (classId) {
        0 -> {
            recomposeTextList(
                label,
                list,
                count,
                composer,
                i,
            )
        }

        1 -> {
            recomposePhoneList(
                label,
                list,
                count,
                composer,
                i,
            )
        }

        else -> {
            recomposePhoneListSecondary(
                label,
                list,
                count,
                composer,
                i,
            )
        }
    }
}
