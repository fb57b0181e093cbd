/*
 * Report labels for daily and hourly views, an empty period and a download action, each passed to
 * tr in English and Bengali.
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.tr

object ReportText {
    fun daily(): String = tr("Day by day", "দিনে দিনে")
    fun byHour(): String = tr("Calls by the hour of the day", "দিনের কোন ঘণ্টায় বেশি ফোন")
    fun noData(): String = tr("Nothing in this period", "এই সময়ে কিছু নেই")
    fun download(): String = tr("Download", "নামান")
}
