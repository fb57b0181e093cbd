/*
 * Draws one settings sub-part of a blood bank page, chosen by the part string. Nothing is drawn
 * when id is null, and an unknown part draws nothing either. The gone and refreshWork callbacks
 * are handed to child parts rather than called here.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.Profile
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.settings.BizStatePart
import com.garreto.blood.work.settings.DayRangesPart

internal class BloodBankPageSection5(
	private val id: String?,
	private val biz: MyBiz?,
	private val profile: Profile,
	gone: () -> Unit,
	refreshWork: () -> Unit,
	private val bank: BloodBank?,
) {
	private val gone: () -> Unit = gone
	private val refreshWork: () -> Unit = refreshWork
	@Composable
	operator fun invoke(
		col: ColumnScope,
		part: String,
		go: (String?) -> Unit,
	) {
		val bankId = id ?: return
		when (part) {
			"join" -> {
				JoinRulePart(bankId)
			}
			"staff" -> {
				MyBloodBanksSection(profile, bankId, "staff")
			}
			"hours" -> {
				biz?.let { BizStatePart(it) }
				MyBloodBanksSection(profile, bankId, "about", gone)
				// The hours part shows day ranges only when the biz_days_off feature is on, while
				// the days part shows them always.
				if (Features.on("biz_days_off")) {
					DayRangesPart("bloodbank", bankId, onChanged = refreshWork)
				}
			}
			"days" -> {
				DayRangesPart("bloodbank", bankId, onChanged = refreshWork)
			}
			"lowmarks" -> {
				// The lowmarks part draws nothing until a bank is present.
				bank?.let { LowMarksPart(it) }
			}
		}
	}
}
