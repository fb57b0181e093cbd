/*
 * Top bar for deleting an account. Back calls onFinished once done holds any non-null value,
 * otherwise onBack.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

@Composable
private fun DeleteAccountTopBar(
    onFinished: () -> Unit,
    onBack: () -> Unit,
    done: MutableState<*>,
) = BackTopBar(
    tr("Delete account", "অ্যাকাউন্ট মুছুন"),
    onBack = { if (done.value != null) onFinished() else onBack() },
)
