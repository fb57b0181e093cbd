/*
 * Posts a doctor's answer to an absence report to the community endpoint. body builds the fields,
 * and answer adds the action.
 */
package com.garreto.blood.work

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

object AbsenceApi {

  /**
   * The doctorUid key is left out entirely when it is null.
   */
  internal fun body(chamberKey: String, date: String, doctorUid: String?): JSONObject =
    JSONObject().put("chamberKey", chamberKey).put("date", date).apply {
      if (doctorUid != null) put("doctorUid", doctorUid)
    }

  suspend fun answer(chamberKey: String, date: String, doctorUid: String?) {
    ServerApi.post("/api/community", body(chamberKey, date, doctorUid).put("action", "appt_absence_answer"))
  }
}
