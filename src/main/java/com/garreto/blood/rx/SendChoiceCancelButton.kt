/*
 * Closes the send choice by setting sendChoice to false; unlike the rows in PickChoiceList, it
 * leaves the pharmacy pick as it was.
 */
package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import com.garreto.blood.core.cancelVerb
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SendChoiceCancelButton(private val sendChoice: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onClick = { sendChoice.value = false }
        TextButton(
            onClick = onClick,
            content = { Text(cancelVerb()) },
        )
    }
}
