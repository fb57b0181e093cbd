/*
 * Sends one argument to one of ten callbacks chosen by classId. Before each call it casts the
 * argument to a semantics receiver, a String or a DocSpec, whichever the target takes.
 */
package com.garreto.blood.account

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// Shared single-argument lambda; classId picks the target.
class AccountLambda1(
    val classId: Int,
) : Function1<Any?, Any?> {
    /**
     * Any classId outside 0 to 8 goes to VerifyDocs.verifyDocsLambda, so in that case p1 must be a
     * DocSpec or the cast throws.
     */
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> accountSemanticsFirstLambda(p1 as SemanticsPropertyReceiver)
        1 -> careAccessMemberDialogLambda(p1 as String)
        2 -> consentHealthConsentDialog2Lambda1(p1 as SemanticsPropertyReceiver)
        3 -> consentHealthConsentDialog2Lambda2(p1 as SemanticsPropertyReceiver)
        4 -> consentHealthConsentSettings4Lambda(p1 as SemanticsPropertyReceiver)
        5 -> myDataDownloadLambda(p1 as SemanticsPropertyReceiver)
        6 -> profileEditScreenLambda(p1 as String)
        7 -> accountSemanticsSecondLambda(p1 as SemanticsPropertyReceiver)
        8 -> consentSemanticsLambda(p1 as SemanticsPropertyReceiver)
        else -> VerifyDocs.verifyDocsLambda(p1 as DocSpec)
    }
}
