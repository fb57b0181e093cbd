/*
 * Marks a care link as pending deletion without deleting it.
 */
package com.garreto.blood.account

import androidx.compose.runtime.MutableState

private fun deleteCareLink(link: CareLink, pendingDelete: MutableState<CareLink?>) {
    pendingDelete.value = link
}
