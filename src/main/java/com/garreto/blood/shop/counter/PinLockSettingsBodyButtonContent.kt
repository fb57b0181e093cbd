/*
 * Builds the save button's content by passing busy's value to ButtonContent, with the change-PIN
 * text when hasOwner is true and the save text otherwise.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent

/** 保存ボタンの中身。オーナー登録済みなら PIN 変更、未登録なら保存の文言。 */
internal class PinLockSettingsBodyButtonContent(
    private val hasOwner: Boolean,
    private val busy: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
  /**
   * Reading busy.value here recomposes the content whenever busy changes.
   */
  @Composable
  override fun invoke(receiver: RowScope) =
      ButtonContent(busy.value, if (hasOwner) StaffText.changePin() else StaffText.save())
}
