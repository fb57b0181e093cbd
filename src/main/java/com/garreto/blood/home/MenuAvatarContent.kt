/*
 * Composable lambda object that renders MenuAvatar with the bitmap given at construction.
 */
package com.garreto.blood.home

import androidx.compose.runtime.Composable

internal class MenuAvatarContent(private val avatar: androidx.compose.ui.graphics.ImageBitmap) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        MenuAvatar(avatar)
    }
}
