/*
 * Renders an OK button that clears the lock's resetNotice flag when clicked.
 */
package com.garreto.blood.shop.counter

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.garreto.blood.core.ui.TextButton

@Composable
fun DismissResetNoticeButton(lock: StaffLock) {
    TextButton({ lock.resetNotice.value = false }) { Text(StaffText.ok()) }
}
