/*
 * Holds a business, a list, a Long, a StateWhy and a changed value. On each two-argument call it
 * forwards all of them, with the incoming Composer and Int, to one of three recompose functions
 * chosen by classId.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer

/** Recomposition callback for the business header; [classId] selects the section. */
class BizHeaderKtExternalSyntheticLambda3(
    biz: MyBiz,
    list: List<*>,
    value: Long,
    why: StateWhy,
    changed: Int,
    classId: Int,
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val classId: Int = classId

    @JvmField
    val biz: MyBiz = biz

    @JvmField
    val list: List<*> = list

    @JvmField
    val value: Long = value

    @JvmField
    val why: StateWhy = why

    @JvmField
    val changed: Int = changed

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Ids 0 and 1 select header and status, and every other id falls through to details, not
        // only id 2.
        return when (classId) {
            0 -> {
                // p1 must be a Composer and p2 a boxed Int, or the cast throws ClassCastException.
                val composer = p1 as Composer
                val intValue = p2 as Int
                recomposeBizHeader(biz, list, value, why, changed, composer, intValue)
            }
            1 -> {
                val composer = p1 as Composer
                val intValue = p2 as Int
                recomposeBizStatus(biz, list, value, why, changed, composer, intValue)
            }
            else -> {
                val composer = p1 as Composer
                val intValue = p2 as Int
                recomposeBizDetails(biz, list, value, why, changed, composer, intValue)
            }
        }
    }
}
