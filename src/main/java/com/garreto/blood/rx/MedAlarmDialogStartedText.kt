package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr

/** Label of the start-day button: the picked day, or a prompt to pick one. */
@Composable
private fun RowScope.StartedText(startedUtc: MutableState<Long?>) { Text(startedUtc.value?.let { tr(
        "Started on ",
        "শুরুর দিন ",
    ) + Rules.formatDate(it) } ?: tr("Pick the day", "দিন বাছুন")) }
