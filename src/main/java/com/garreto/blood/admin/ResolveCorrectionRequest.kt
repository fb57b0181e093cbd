/*
 * Sends an approve or reject decision to ServerApi for a correction request, identified by its id
 * alone.
 */
package com.garreto.blood.admin

import com.garreto.blood.account.CorrectionRequest
import com.garreto.blood.core.net.ServerApi

internal suspend fun resolveCorrectionRequest(
	request: CorrectionRequest,
	approve: Boolean,
) {
	ServerApi.resolveCorrection(request.id, approve)
}
