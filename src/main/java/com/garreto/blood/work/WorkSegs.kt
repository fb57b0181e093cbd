/*
 * Sorts lab-order and pharmacy-order status strings into coarse progress segments and
 * delivery-tracker stages, and turns segments, statuses and stages into labels through tr, which
 * takes an English and a Bengali text. A raw status goes through pharm or lab to get a segment
 * name. Those names are the same strings listed in PHARM and LAB, so a list of mapped statuses can
 * be passed straight to counts. pharmStage maps a status onto the STAGES names instead, and
 * stageLabel shows them. Everything here is read-only lists and pure functions, so the calls can
 * be made in any order.
 */
package com.garreto.blood.work

import com.garreto.blood.core.tr
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.RxNetText
import org.json.JSONObject

/** Segment definitions and label / status / stage mapping. */
object WorkSegs {
  /**
   * These are the only three values pharm returns, in display order. Passed to counts with no
   * JSON, counts(null, PHARM, listOf("new", "active", "active")) gives new=1, active=2, closed=0.
   * If the JSON has "closed": 5, closed becomes 5 and the list is not counted for that key.
   */
  val PHARM = listOf("new", "active", "closed")

  // 4-segment lab structure
  val LAB     = listOf("new", "active", "reported", "closed")
  /**
   * Every non-null result of pharmStage is in this list, and "delivered" and "done" both land on
   * the last entry. Statuses with no stage, such as cancelled or expired, give null rather than
   * any entry here. stageLabel has a label for each of the five.
   */
  val STAGES     = listOf("new", "progress", "packed", "handover", "delivered")
  /**
   * This list has no "handover" step and ends with "cancelled", which stageLabel labels
   * separately. No mapping in this object returns stages for this list.
   */
  val PICKUP_STAGES = listOf("new", "progress", "packed", "delivered", "cancelled")
  /**
   * pharm and lab both send each of these statuses to "closed" through their else branches.
   * labStatus and pharmStatus each give all three a label, and "expired" takes its text from
   * RxNetText.noReply in both.
   */
  val CANCELLED  = setOf("cancelled", "withdrawn", "expired")

  /** Return count per segment: prefer counts given in obj, fall back to counting matches in list. */
  fun counts(obj: JSONObject?, segs: List<String>, list: List<String>): Map<String, Int> = segs.associateWith { s ->
    if (obj != null && obj.has(s)) obj.optInt(s) else list.count { it == s }
  }

  /** Lab order status -> doctor segment (new / active / reported / closed) */
  fun lab(o: LabOrder): String = when (o.status) {
    "sent" -> if (o.home?.status == "confirmed") "active" else "new"  // home-collection confirmed = active
    "received" -> "active"   // sample collected
    "reported" -> "reported" // report delivered
    "held" -> "active"
    else -> "closed"
  }

  /** Doctor segment label (bilingual) */
  fun labLabel(s: String): String = when (s) {
    "new"      -> tr("New", "\u09A8\u09A4\u09C1\u09A8")
    "active"   -> tr("Sample / in progress", "\u09A8\u09AE\u09C1\u09A8\u09BE/\u099A\u09B2\u099B\u09C7")
    "reported" -> tr("Report given", "\u09B0\u09BF\u09AA\u09CB\u09B0\u09CD\u099F \u09A6\u09C7\u0993\u09AF\u09BC\u09BE")
    else       -> tr("Done", "\u09B6\u09C7\u09B7")
  }

  /** LabOrder status -> human label */
  fun labStatus(s: String): String = when (s) {
    "sent" -> tr("New", "\u09A8\u09A4\u09C1\u09A8")
    "received" -> tr("Sample taken", "\u09A8\u09AE\u09C1\u09A8\u09BE \u09A8\u09C7\u0993\u09AF\u09BC\u09BE \u09B9\u09AF\u09BC\u09C7\u099B\u09C7")
    "reported" -> tr("Report given", "\u09B0\u09BF\u09AA\u09CB\u09B0\u09CD\u099F \u09A6\u09C7\u0993\u09AF\u09BC\u09BE \u09B9\u09AF\u09BC\u09C7\u099B\u09C7")
    "held" -> tr("Kept back \u2014 waiting for the money", "\u099F\u09BE\u0995\u09BE\u09B0 \u0985\u09AA\u09C7\u0995\u09CD\u09B7\u09BE\u09AF\u09BC \u0986\u099F\u0995\u09BE\u09A8\u09CB")
    "cancelled" -> tr("Cancelled", "\u09AC\u09BE\u09A4\u09BF\u09B2")
    "withdrawn" -> tr("Report taken back", "\u09B0\u09BF\u09AA\u09CB\u09B0\u09CD\u099F \u09A4\u09C1\u09B2\u09C7 \u09A8\u09C7\u0993\u09AF\u09BC\u09BE \u09B9\u09AF\u09BC\u09C7\u099B\u09C7")
    "expired" -> RxNetText.noReply()
    else -> s
  }

  /** Pharmacy-order status -> 5-stage tracker stage (null when the status has no stage) */
  fun pharmStage(status: String): String? = when (status) {
    "sent" -> "new"
    "accepted" -> "progress"
    "ready" -> "packed"
    "out" -> "handover"
    "delivered", "done" -> "delivered"
    else -> null
  }

  /** Pharmacy status -> 3 progress segments */
  fun pharm(status: String): String = when (status) {
    "sent" -> "new"
    "accepted", "ready", "out" -> "active"
    else -> "closed"
  }

  /** Pharmacy segment label */
  fun pharmLabel(s: String): String = when (s) {
    "new"    -> tr("New", "\u09A8\u09A4\u09C1\u09A8")
    "active" -> tr("In progress / ready", "\u099A\u09B2\u099B\u09C7 / \u09A4\u09C8\u09B0\u09BF")
    else     -> tr("Done", "\u09B6\u09C7\u09B7")
  }

  /** Pharmacy-order status -> human label */
  fun pharmStatus(s: String): String = when (s) {
    "sent" -> tr("New \u2014 waiting for you", "\u09A8\u09A4\u09C1\u09A8 \u2014 \u0986\u09AA\u09A8\u09BE\u09B0 \u0985\u09AA\u09C7\u0995\u09CD\u09B7\u09BE\u09AF\u09BC")
    "accepted" -> tr("Accepted", "\u0985\u09B0\u09CD\u09A1\u09BE\u09B0 \u09A8\u09C7\u0993\u09AF\u09BC\u09BE \u09B9\u09AF\u09BC\u09C7\u099B\u09C7")
    "ready" -> tr("Packed", "\u09AA\u09CD\u09AF\u09BE\u0995 \u0995\u09B0\u09BE")
    "out" -> tr("Rider handover", "\u09B0\u09BE\u0987\u09A1\u09BE\u09B0\u0995\u09C7 \u09A6\u09C7\u0993\u09AF\u09BC\u09BE")
    "delivered" -> tr("Delivered", "\u09AA\u09CC\u0981\u099B\u09C7 \u09A6\u09C7\u0993\u09AF\u09BC\u09BE \u09B9\u09AF\u09BC\u09C7\u099B\u09C7")
    "done" -> tr("Given", "\u09A6\u09C7\u0993\u09AF\u09BC\u09BE \u09B9\u09AF\u09BC\u09C7\u099B\u09C7")
    "cancelled" -> tr("You couldn't provide", "\u09A6\u09BF\u09A4\u09C7 \u09AA\u09BE\u09B0\u09C7\u09A8\u09A8\u09BF")
    "withdrawn" -> tr("Customer took it back", "\u0995\u09CD\u09B0\u09C7\u09A4\u09BE \u09AB\u09BF\u09B0\u09BF\u09AF\u09BC\u09C7 \u09A8\u09BF\u09AF\u09BC\u09C7\u099B\u09C7\u09A8")
    "expired" -> RxNetText.noReply()
    else -> s
  }

  /** Tracker stage label; unknown stages read as delivered */
  fun stageLabel(k: String): String = when (k) {
    "new" -> tr("New", "\u09A8\u09A4\u09C1\u09A8")
    "progress" -> tr("Progress", "\u099A\u09B2\u099B\u09C7")
    "packed" -> tr("Packed", "\u09AA\u09CD\u09AF\u09BE\u0995 \u0995\u09B0\u09BE")
    "handover" -> tr("Rider handover", "\u09B0\u09BE\u0987\u09A1\u09BE\u09B0\u0995\u09C7 \u09A6\u09C7\u0993\u09AF\u09BC\u09BE")
    "cancelled" -> tr("Cancelled", "\u09AC\u09BE\u09A4\u09BF\u09B2")
    else -> tr("Delivered", "\u09AA\u09cc\u0981\u099B\u09C7 \u09A6\u09C7\u0993\u09AF\u09BC\u09BE")
  }
}
