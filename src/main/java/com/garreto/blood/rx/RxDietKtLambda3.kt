/*
 * Holds a text value and a callback in one no-argument function object; invoking it passes both to
 * fetchText when classId is 0 and to fetchEditorText otherwise.
 */
package com.garreto.blood.rx

class RxDietKtLambda3(
    @JvmField val text: String,
    @JvmField val action: () -> Unit,
    @JvmField val classId: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val function = action
                return fetchText(text, function)
            }
            else -> {
                val function = action
                return fetchEditorText(text, function)
            }
        }
    }
}
