package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Click handler of the emergency ask card; classId 0 answers "yes", any other id answers "no".
class EmergencyAskLambda0(
val `$scope`: CoroutineScope, val `$busy`: MutableState<Boolean>, val `$errorMsg`: MutableState<String>, val `$ask`: EmergencyAsk, val `$onDone`: (Boolean) -> Unit
,     val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // Only id 0 answers yes; every other id, not just 1, passes false, so an unexpected id
        // counts as "no".
        when(classId) {
            0 -> return(emergencyAskCardAnswer(`$scope`, `$busy`, `$errorMsg`, `$ask`, `$onDone`, true))
            else -> return(emergencyAskCardAnswer(`$scope`, `$busy`, `$errorMsg`, `$ask`, `$onDone`, false))
        }
    }
}
