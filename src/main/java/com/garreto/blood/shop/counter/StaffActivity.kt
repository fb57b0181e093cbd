/*
 * Calls Staff.activity on each pointer event, watched in the Initial pass before children see it.
 */
package com.garreto.blood.shop.counter

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.staffActivity() { while (true) { awaitPointerEvent(PointerEventPass.Initial); Staff.activity() } }
