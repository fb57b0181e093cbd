package com.garreto.blood.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Photo menu entry: closes the menu, then works on the signed-in user's profile in the background. */
@Composable
internal fun ProfileTabButton(scope: CoroutineScope, onProfileChanged: (Profile) -> Unit, profile: Profile, photoMenu: MutableState<Boolean>, errorMsg: MutableState<String?>) {
    // The menu closes before the sign-in check, so a tap always closes it, even when signed out
    // and no work is launched.
    TextButton(onClick = { photoMenu.value = false
                // Signed out: nothing to update.
                val uid = AuthRepository.currentUid ?: return@TextButton
                scope.launch {
                    // Runs in the caller's scope, so the work lasts only as long as that scope
                    // does.
                    removeProfilePhoto(uid, profile, onProfileChanged, errorMsg)
                }
            }) {
        Text(tr("Remove photo", "ছবি সরান"))
    }
}
