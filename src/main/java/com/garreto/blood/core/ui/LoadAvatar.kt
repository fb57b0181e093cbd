/*
 * Returns whatever Photo.avatar yields for the given photo string, and must be called from a
 * coroutine.
 */
package com.garreto.blood.core.ui

import com.garreto.blood.core.data.Photo

private suspend fun loadAvatar(photo: String) = Photo.avatar(photo)
