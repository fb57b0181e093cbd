/*
 * Holds two strings, two flags and two counts, and when invoked with a Composer and an Int
 * forwards them to recomposeTextFlagRow, recomposeListingRow or recomposeTextFlagRowSecondary
 * according to classId. All three take the same argument order, with the Composer placed before
 * count2 and the caller's Int last.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.listings.recomposeListingRow

class PayBusinessKtLambda33 : Function2<Composer, Int, Any?> {
    val flag2: Boolean
    val flag: Boolean
    val count2: Int
    val first: String
    val count: Int
    // Chooses which captured call invoke() forwards to.
    val classId: Int
    val second: String

    /**
     * This constructor always sets classId 1, which routes to recomposeListingRow.
     */
    constructor(str: String, z: Boolean, str2: String, z2: Boolean, i: Int, i2: Int) : super() {
        classId = 1
        first = str
        flag = z
        second = str2
        flag2 = z2
        count = i
        count2 = i2
    }

    /**
     * Takes classId from i3: 0 and 1 pick the first two targets, and any other value picks the
     * Secondary row. i and i2 become count and count2.
     */
    constructor(i: Int, i2: Int, i3: Int, str: String, str2: String, z: Boolean, z2: Boolean) : super() {
        classId = i3
        first = str
        second = str2
        flag = z
        flag2 = z2
        count = i
        count2 = i2
    }

    override fun invoke(composer: Composer, num: Int): Any? = when (classId) {
        0 -> {
            recomposeTextFlagRow(
                first,
                second,
                flag,
                count,
                flag2,
                composer,
                count2,
                num,
            )
        }

        1 -> {
            recomposeListingRow(
                first,
                second,
                flag,
                count,
                flag2,
                composer,
                count2,
                num,
            )
        }

        else -> {
            recomposeTextFlagRowSecondary(
                first,
                second,
                flag,
                count,
                flag2,
                composer,
                count2,
                num,
            )
        }
    }
}
