/*
 * Wraps the support-ticket requests to the community server endpoint and the two-language labels
 * for ticket categories and statuses. Every request goes through call, which adds an "action"
 * field to the JSON body before posting it. mine turns the server's JSON reply into Ticket
 * objects.
 */
package com.garreto.blood.support

import com.garreto.blood.core.Features
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import org.json.JSONArray
import org.json.JSONObject

object Tickets {
  private val BASE = listOf("account", "badge", "pharmacy", "lab", "ambulance", "bloodbank", "homecare", "appointment", "blood")

  /**
   * A getter, so the feature flags are read again on each access. The order is BASE, then
   * "payment", then "call" if calls_audio is on, then "message" if chat is on, and "other" always
   * last. With only chat on, the list ends ...blood, payment, message, other.
   */
  val CATEGORIES: List<String> get() = BASE +
    listOf(
      "payment",
      if (Features.on("calls_audio")) "call" else null,
      if (Features.on("chat")) "message" else null
    ).filterNotNull() + "other"

  /**
   * Codes not matched here, including "other", get "Something else". "medorder" and "homevisit"
   * are not in CATEGORIES but still get their own names here.
   */
  fun label(c: String): String = when (c) {
    "account" -> tr("Account", "অ্যাকাউন্ট")
    "badge" -> tr("Badge (doctor/nurse)", "ব্যাজ (ডাক্তার/নার্স)")
    "pharmacy" -> tr("Pharmacy", "ফার্মেসি")
    "lab" -> tr("Lab", "ল্যাব")
    "ambulance" -> tr("Ambulance", "অ্যাম্বুলেন্স")
    "bloodbank" -> tr("Blood bank", "ব্লাড ব্যাংক")
    "homecare" -> tr("Home care", "বাসায় সেবা")
    "appointment" -> tr("Appointment", "অ্যাপয়েন্টমেন্ট")
    "blood" -> tr("Blood request", "রক্তের রিকোয়েস্ট")
    "payment" -> tr("Money and receipts", "টাকা ও রসিদ")
    "medorder" -> tr("Medicine order", "ওষুধের অর্ডার")
    "homevisit" -> tr("Home nurse (old)", "হোম নার্স (আগের)")
    "call" -> tr("Call", "কল")
    "message" -> tr("Message", "মেসেজ")
    else -> tr("Something else", "অন্য কিছু")
  }

  /**
   * The action is put into the given body object, so it replaces any "action" key the caller
   * already set.
   */
  private suspend fun call(action: String, body: JSONObject = JSONObject()): Any =
    ServerApi.post("/api/community", body.put("action", action))

  suspend fun create(category: String, text: String) {
    call("ticket_create", JSONObject().put("category", category).put("text", text))
  }

  suspend fun mine(): List<Ticket> {
    // The cast fails if the reply is not a JSON object. A missing "items" array gives an empty
    // list.
    val list = call("tickets_mine") as JSONObject
    val items = list.optJSONArray("items") ?: JSONArray()
    return (0 until items.length()).map { i ->
      val t = items.getJSONObject(i)
      val msgs = t.optJSONArray("messages") ?: JSONArray()
      Ticket(
        id = t.optString("id"),
        category = t.optString("category"),
        status = t.optString("status"),
        messages = (0 until msgs.length()).map { j ->
          val m = msgs.getJSONObject(j)
          // A message counts as an admin message only when "from" is exactly "admin". A missing
          // "at" becomes 0.
          TicketMessage(m.optString("from") == "admin", m.optString("text"), m.optLong("at"))
        },
        updatedAt = t.optLong("updatedAt")
      )
    }
  }

  suspend fun reply(id: String, text: String) {
    call("ticket_reply", JSONObject().put("id", id).put("text", text))
  }

  /**
   * "closed" is checked first, so a closed ticket shows Closed even if it has been answered.
   */
  fun statusLabel(t: Ticket): String =
    when {
      t.status == "closed" -> tr("Closed", "বন্ধ")
      t.answered -> tr("Reply received", "উত্তর এসেছে")
      else -> tr("Waiting for reply", "উত্তরের অপেক্ষায়")
    }
}
