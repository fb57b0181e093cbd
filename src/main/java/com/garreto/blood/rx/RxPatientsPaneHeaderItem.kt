/*
 * Wraps a header composable so it can be emitted as one lazy list item.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RxPatientsPaneHeaderItem(private val header: @Composable () -> Unit) { @Composable operator fun LazyItemScope.invoke() { header() } }
