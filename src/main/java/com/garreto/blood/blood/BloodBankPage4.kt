package com.garreto.blood.blood

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.listings.ListingText
import com.garreto.blood.work.MyBiz

/**
 * Body of the blood bank page: all of the profile's banks, or only the bank [id] when one is given.
 * Organisations also get a note about stock.
 */
@Composable
internal fun ColumnScope.BloodBankPageContent(id: String?, profile: Profile, refreshWork: () -> Unit, gone: () -> Unit, biz: MyBiz?) {
  if (id == null)
    // The list mode reports changes through refreshWork, while single-bank mode passes gone as
    // onGone.
    MyBloodBanksSection(profile, onChanged = remember(refreshWork) { { refreshWork() } })
  else
    MyBloodBanksSection(profile, managedId = id, mode = "about", onGone = gone)
  // A null biz or a non-org biz shows no note.
  biz?.takeIf { it.org }?.let { SmallNote(ListingText.clubNoStock()) }
}
