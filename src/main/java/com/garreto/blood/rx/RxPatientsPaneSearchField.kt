package com.garreto.blood.rx

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable

// Search field; input is capped at 40 characters.
internal class RxPatientsPaneSearchField(private val q: androidx.compose.runtime.MutableState<String>) { @Composable operator fun LazyItemScope.invoke() { androidx.compose.material3.OutlinedTextField(value = q.value, onValueChange = { q.value = it.take(40) }, modifier = androidx.compose.ui.Modifier.fillMaxWidth(), label = { androidx.compose.material3.Text(com.garreto.blood.core.tr("Search", "খুঁজুন")) }, leadingIcon = { androidx.compose.material3.Icon(Icons.Default.Search, contentDescription = null) }, singleLine = true) } }
