/*
 * Binds a MutableState and a fixed string to one of four setters chosen by classId, giving a
 * no-argument handler that applies that string to the state; ids above 2 select the reject reason.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

public class BizPayLambda18(
    private val classId: Int,
    private val state: MutableState<*>,
    private val text: String
) : Function0<Any?> {

    public override operator fun invoke(): Any? {
        return when (classId) {
            0 -> setBizPayText(this.state, this.text)
            1 -> PayBizListTabs.selectTab(this.state, this.text)
            2 -> PayBizListFilters.selectFilter(this.state, this.text)
            else -> PayRejectDialogReasons.selectReason(this.state, this.text)
        }
    }
}
