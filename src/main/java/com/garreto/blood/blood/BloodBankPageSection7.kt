/*
 * Draws the main work pane of a blood bank page, chosen by k.main, with k.sub as the sub-view and
 * a default sub-view for each pane. All content sits inside key(reload.value), so any change to
 * the counter discards the pane's remembered state and rebuilds it. An unmatched main value falls
 * through to the stock section in a padded column.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.Profile
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.report.BankAccounts

internal class BloodBankPageSection7(
	private val id: String?,
	private val biz: MyBiz?,
	private val bank: BloodBank?,
	reload: MutableIntState,
	private val profile: Profile,
) {
	private val reload = reload
	@Composable
	operator fun invoke(
		col: ColumnScope,
		k: WorkKey,
		go: (String?) -> Unit,
	) {
		val bankId = id ?: return
		// This is true only when a biz is present and its org flag is set, and it is passed to the
		// requests pane.
		val managed = biz != null && biz.org
		key(reload.value) {
			when (k.main) {
				"camps" -> {
					bank?.let { CampsPane(it, k.sub ?: "ahead") }
				}
				"requests" -> {
					// Picking a group opens the member list filtered to it
					BankRequestsPane(bankId, managed, k.sub ?: "near", { g: String ->
						MembersNav.group.value = g
						go("members/all")
					})
				}
				"members" -> {
					MembersPane(bankId, k.sub ?: "all")
				}
				"accounts" -> {
					// A sub of "members" shows member accounts; any other sub, or none, shows
					// BankAccounts, with "calls" as the default.
					if (k.sub == "members") {
						MembersAccounts(bankId)
					} else {
						BankAccounts(k.sub ?: "calls", bankId)
					}
				}
				else -> {
					Column(
						Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
						Arrangement.Top,
						Alignment.Start,
					) {
						MyBloodBanksSection(profile, bankId, "stock")
					}
				}
			}
		}
	}
}
