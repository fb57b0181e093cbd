package com.garreto.blood.rx

import androidx.compose.runtime.mutableStateOf

import com.garreto.blood.account.CareMode

/**
 * Cross-screen requests to the Rx screens, held as Compose state.
 *
 * `open` names the screen to show; `rxId`/`photo` carry the payload for it.
 */
object RxNav {
    /**
     * Null means no pending request; "mine" is the only value set here.
     */
    val open = mutableStateOf<String?>(null)
    val rxId = mutableStateOf<String?>(null)
    val notice = mutableStateOf<String?>(null)
    /** A photo to hand to the Rx screen. */
    val photo = mutableStateOf<String?>(null)
    /** Request to open the online pharmacy. */
    val pharmacyOnline = mutableStateOf(false)
    fun openPharmacyOnline() { pharmacyOnline.value = true }
    /** Open the Rx screen with a photo. */
    fun openPhoto(path: String?) { photo.value = path; open.value = "mine" }
    /** Select an Rx. While acting for another user the screen is only opened
     *  when careMode is set. */
    fun openRx(id: String, careMode: Boolean = false) {
        rxId.value = id
        // While acting for another user without careMode, the id is still stored but the screen is
        // not opened.
        if (careMode || CareMode.asUid.value == null) open.value = "mine"
    }
}
