/*
 * Single-argument callback whose argument type depends on classId. Id 0 casts the argument to
 * Boolean for onTokenIssued, and any other id casts it to QueueRow for openQueueRow, so a null or
 * mismatched argument throws at the cast.
 */
package com.garreto.blood.doctor.appointment

/** One shared function object; [classId] picks which body runs. */
class ProviderListLambda33(val firstState: androidx.compose.runtime.MutableState<*>, val secondState: androidx.compose.runtime.MutableState<*>, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        return if (classId == 0) {
            val issuedToken = obj as Boolean
            onTokenIssued(firstState as androidx.compose.runtime.MutableState<Boolean>, secondState as androidx.compose.runtime.MutableState<String?>, issuedToken)
        } else {
            val booking = obj as QueueRow
            openQueueRow(firstState as androidx.compose.runtime.MutableState<QueueRow?>, secondState as androidx.compose.runtime.MutableState<Boolean>, booking)
        }
    }
}
