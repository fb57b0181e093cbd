/*
 * Marks this template as the one pending deletion and clears any info message.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

internal class StartDelete(
    private val tpl: RxTpl,
    private val deleting: MutableState<RxTpl?>,
    private val infoMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { deleting.value = tpl; infoMsg.value = null }
}
