package com.garreto.blood.rx

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// "+ New patient [+ prescription]" button, with the error line below it.
internal class RxPatientsPaneAddButton(private val adding: androidx.compose.runtime.MutableState<Boolean>, private val onWrite: ((RxTarget) -> (() -> Unit))?, private val newLabel: String?, private val errorMsg: androidx.compose.runtime.MutableState<String?>) { @Composable operator fun LazyItemScope.invoke() { androidx.compose.material3.Button(onClick = { adding.value = true }, modifier = androidx.compose.ui.Modifier.fillMaxWidth().height(48.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp), content = { RxPatientsPaneNewButtonContent(onWrite, newLabel).run { invoke() } }); com.garreto.blood.core.ui.ErrorText(errorMsg.value) } }
