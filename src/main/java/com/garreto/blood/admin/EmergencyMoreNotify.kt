/*
 * Asks the server to alert more donors for an emergency and builds a localized result message.
 */
package com.garreto.blood.admin

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * Nothing here catches a failure from AdminApi.emergencyMore, so any failure reaches the caller.
 */
internal suspend fun emergencyMoreNotify(e: AdminEmergency): String {
    val n = AdminApi.emergencyMore(e.id)
    // The English text shows n as it is, while the Bengali text passes it through num.
    return tr("Notified ${n} more", "আরও ${num(n)} জনকে জানানো হয়েছে")
}
