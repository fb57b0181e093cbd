/*
 * Text-change callback that holds two string states and passes both, plus the new text, to one of
 * six targets picked by classId.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.MutableState

class PackageTypesKtExternalSyntheticLambda22(
    private val firstState: MutableState<String>,
    private val secondState: MutableState<String>,
    private val classId: Int,
) : (String) -> Any? {

    override fun invoke(text: String): Any? {
        // The mapping does not follow suffix order: 0 calls lambda$3 and 3 calls lambda$0, while
        // every unlisted value, such as 5 or -1, falls through to packageTypeText$lambda$2.
        return when (classId) {
            0 -> `packageTypeText$lambda$3`(firstState, secondState, text)
            1 -> GivePackageBodyTextLambda.`lambda$0`(firstState, secondState, text)
            2 -> NextSessionBlockTextLambda.`lambda$0`(firstState, secondState, text)
            3 -> `packageTypeText$lambda$0`(firstState, secondState, text)
            4 -> `packageTypeText$lambda$1`(firstState, secondState, text)
            else -> `packageTypeText$lambda$2`(firstState, secondState, text)
        }
    }
}
