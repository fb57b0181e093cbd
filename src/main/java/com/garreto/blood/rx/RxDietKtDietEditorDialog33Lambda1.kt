/*
 * Single-argument function object that holds a list. Invoking it with a String passes the text and
 * the list to onDietSuggestion for classId 0, and to onRxSuggestion for any other id.
 */
package com.garreto.blood.rx

class RxDietKtDietEditorDialog33Lambda1(
    @JvmField val items: List<*>,
    @JvmField val classId: Int,
) : (Any?) -> Any? {

    override fun invoke(argument: Any?): Any? {
        when (classId) {
            0 -> {
                val list = items
                return onDietSuggestion(argument as String, list)
            }
            else -> {
                val list = items
                return onRxSuggestion(argument as String, list)
            }
        }
    }
}
