/*
 * Draws one info sub-part of a blood bank page, chosen by part. It draws nothing unless both id
 * and biz are set, even for the about, remove and reviews parts, which never use biz.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.info.PreviewPart
import com.garreto.blood.work.info.ReviewsPart
import com.garreto.blood.work.info.VerifyPart

internal class BloodBankPageSection6(
	private val id: String?,
	private val biz: MyBiz?,
	private val profile: Profile,
	gone: () -> Unit,
	private val bank: BloodBank?,
	reload: MutableIntState,
) {
	private val gone: () -> Unit = gone
	private val reload = reload
	@Composable
	operator fun invoke(
		col: ColumnScope,
		part: String,
		go: (String?) -> Unit,
	) {
		val bankId = id ?: return
		val b = biz ?: return
		when (part) {
			"about" -> {
				MyBloodBanksSection(profile, bankId, "about", gone)
			}
			"verify" -> {
				// VerifyPart gets a callback that increments the shared reload counter, so
				// anything keyed on that counter is rebuilt.
				VerifyPart(b, { reload.value++ })
			}
			"remove" -> {
				// The remove part draws nothing while bank is null.
				bank?.let { BankRemovePart(it, gone) }
			}
			"reviews" -> {
				ReviewsPart("bloodbank", null, bankId)
			}
			"preview" -> {
				PreviewPart(b)
			}
		}
	}
}
