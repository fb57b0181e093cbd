/*
 * Puts reporting an answer behind LoginGate.require, which receives a bilingual login prompt and a
 * callback that sets the report target through ReportAnswerAction.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.tr

private class ReportAnswerLogin(
    private val answer: Answer,
    private val reportTarget: MutableState<Pair<String, String>?>,
) : () -> Unit {
    override fun invoke() {
        LoginGate.require(
            tr("Log in to report", "রিপোর্ট করতে লগইন করুন")
        ) { ReportAnswerAction(answer, reportTarget).invoke() }
    }
}
