/*
 * Wraps the ambulance-request actions of one community endpoint for both the requester and the
 * driver side. Each public method builds a JSONObject, hands it to call with an action name, and
 * posts it through ServerApi. Most of them then turn the reply's "request" object into an AmbReq
 * through parse. Driver lists go through driverLists and parseDriver into AmbDriverReq instead.
 * The object keeps no state between calls, so the order of steps comes from the request status
 * that the server returns.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.intOrNull
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import org.json.JSONArray
import org.json.JSONObject

object AmbRequests {
  /**
   * Every action posts to the same path and differs only by the "action" key. The key is put into
   * the caller's object itself, and a fresh empty object is used when no data is given.
   */
  private suspend fun call(action: String, data: JSONObject = JSONObject()) =
    ServerApi.post("/api/community", data.put("action", action))
  /**
   * A missing or JSON-null km becomes null rather than optInt's 0, so an unknown distance is not
   * shown as 0 km.
   */
  private fun car(j: JSONObject) = AmbCar(
    j.str("id"), j.str("name"), j.str("phone"),
    if (j.has("km") && !j.isNull("km")) j.optInt("km") else null,
    j.optBoolean("kmApprox"))
  /**
   * An absent array gives an empty list, but getJSONObject throws if any element is not an object.
   */
  private fun cars(a: JSONArray?): List<AmbCar> =
    if (a == null) emptyList() else (0 until a.length()).map { car(a.getJSONObject(it)) }
  /**
   * Blank text in type, cancelledBy and the reopen/cancel fields becomes null, so callers test for
   * null rather than an empty string. A missing wave counts as 1, while other missing numbers read
   * as 0 or false through the opt calls.
   */
  internal fun parse(j: JSONObject) = AmbReq(
    id = j.str("id"), status = j.str("status"),
    createdAt = j.optLong("createdAt"), widenAt = j.optLong("widenAt"), expiresAt = j.optLong("expiresAt"),
    wave = j.optInt("wave", 1), notified = j.optInt("notified"),
    pickup = j.str("pickup"), note = j.str("note"), type = j.str("type").ifBlank { null },
    district = j.str("district"), upazilaId = j.intOrNull("upazilaId"), unionId = j.intOrNull("unionId"), gps = j.optBoolean("gps"),
    ambulance = j.optJSONObject("ambulance")?.let(::car),
    cancelledBy = j.str("cancelledBy").ifBlank { null }, cancelReason = j.str("cancelReason").ifBlank { null },
    fallback = cars(j.optJSONArray("fallback")),
    called = cars(j.optJSONArray("called")), canRate = j.optBoolean("canRate"),
    quote = j.optBoolean("quote"), destLabel = j.str("destLabel"), maxFare = j.intOrNull("maxFare"),
    includeUnknown = j.optBoolean("includeUnknown"), oxygen = j.optBoolean("oxygen"),
    quotes = (j.optJSONArray("quotes") ?: JSONArray()).let { qa ->
      (0 until qa.length()).map { i ->
        val q = qa.getJSONObject(i)
        // The types array may be absent, and the result is still passed to strings(). km and
        // listFare stay nullable, and a missing rating reads as 0.0.
        AmbQuote(q.str("id"), q.str("name"), q.optJSONArray("types").strings(), q.intOrNull("km"), q.optBoolean("kmApprox"),
          q.optInt("fare"), q.optDouble("rating", 0.0), q.optInt("ratingCount"), q.optLong("expiresAt"), q.intOrNull("listFare"))
      }
    },
    agreedFare = j.intOrNull("agreedFare"), raiseTo = j.intOrNull("raiseTo"), unknownFree = j.optInt("unknownFree"),
    invoiceId = j.str("invoiceId"), serverNow = j.optLong("serverNow"),
    reached = j.intOrNull("reached"), moreAdded = j.optBoolean("moreAdded"),
    chosenSkipped = j.optBoolean("chosenSkipped"), onWayAt = j.optLong("onWayAt"), quiet = j.optBoolean("quiet"),
    canCloseTrip = j.optBoolean("canCloseTrip"), canCallDriver = j.optBoolean("canCallDriver"),
    reopenedBy = j.str("reopenedBy").ifBlank { null }, reopenedName = j.str("reopenedName").ifBlank { null },
    reopenReason = j.str("reopenReason").ifBlank { null })

  /** পাঠাবার আগে — কাছের ambulance কত (GPS থাকলে coordinates, নয়তো এলাকা) */
  suspend fun count(district: String, upazilaId: Int?, lat: Double?, lng: Double?, type: String?,
                    dest: Dest?, maxFare: Int?, includeUnknown: Boolean, oxygen: Boolean) =
    call("ambreq_count", JSONObject().put("district", district).put("upazilaId", upazilaId ?: JSONObject.NULL)
      .put("type", type ?: JSONObject.NULL).fare(dest, maxFare, includeUnknown, oxygen).apply {
        // Coordinates go only as a pair. If either lat or lng is null, neither is sent and "gps"
        // is left out.
        if (lat != null && lng != null) put("lat", lat).put("lng", lng).put("gps", true)
      }).let { j ->
      FareCount(j.optInt("count"), j.optInt("unknown"), j.intOrNull("raiseTo"),
        j.optJSONArray("hospitals").strings(), j.optBoolean("night"))
    }

  /**
   * Null ids are sent as explicit JSON NULL rather than being left out. autoConfirm is sent true
   * only together with a maxFare, so autoConfirm=true with maxFare=null sends false. The reply's
   * "request" is parsed, and getJSONObject throws if it is absent.
   */
  suspend fun create(district: String, upazilaId: Int?, unionId: Int?, lat: Double?, lng: Double?,
                     type: String?, pickup: String, note: String, phone: String,
                     ambulanceId: String?, dest: Dest? = null, maxFare: Int? = null,
                     includeUnknown: Boolean = false, oxygen: Boolean = false,
                     autoConfirm: Boolean = false) =
    call("ambreq_create", JSONObject().put("district", district).put("upazilaId", upazilaId ?: JSONObject.NULL)
      .put("unionId", unionId ?: JSONObject.NULL)
      .put("type", type ?: JSONObject.NULL).put("pickup", pickup).put("note", note).put("phone", phone)
      .put("ambulanceId", ambulanceId ?: JSONObject.NULL)
      .put("autoConfirm", autoConfirm && maxFare != null).fare(dest, maxFare, includeUnknown, oxygen).apply {
        if (lat != null && lng != null) put("lat", lat).put("lng", lng).put("gps", true)
      }).let { parse(it.getJSONObject("request")) }

  /** The request sheet sent as a new request to every free ambulance ("any" kind sends no type);
   *  answers the new request's id. */
  suspend fun send(loc: AmbLocation, kind: String, dest: Dest, phone: String, note: String, oxygen: Boolean,
                   maxFare: Int?, includeUnknown: Boolean, autoConfirm: Boolean): String =
    create(loc.district, loc.upazilaId, loc.unionId, loc.point?.first, loc.point?.second, kind.takeIf { it != AmbReqTypes.ANY },
      loc.landmark.trim(), note, phone, null, dest, maxFare, includeUnknown, oxygen, autoConfirm).id

  /**
   * A null id sends no "id" key at all. The result is null when the reply carries no "request"
   * object.
   */
  suspend fun status(id: String?): AmbReq? =
    call("ambreq_status", JSONObject().apply { if (id != null) put("id", id) }).optJSONObject("request")?.let(::parse)

  /**
   * The reply is discarded, so a caller that needs the new state must call status.
   */
  suspend fun decline(id: String, ambulanceId: String) {
    call("ambreq_decline", JSONObject().put("id", id).put("ambulanceId", ambulanceId))
  }
  /**
   * Returns the updated request. As in create, a reply without "request" throws.
   */
  suspend fun byPhone(id: String, ambulanceId: String) = call("ambreq_byphone", JSONObject().put("id", id).put("ambulanceId", ambulanceId))
        .let { parse(it.getJSONObject("request")) }
  /**
   * "fare" is added only when given. The result is the reply's "confirmed" flag, which reads false
   * when missing.
   */
  suspend fun accept(id: String, ambulanceId: String, fare: Int? = null) = call("ambreq_accept", JSONObject().put("id", id).put("ambulanceId", ambulanceId).apply {
    if (fare != null) put("fare", fare) }).let { it.optBoolean("confirmed") }

  /** ড্রাইভারের দিকের অনুরোধ: চলমান ("items") আর শেষ হওয়া ("done") */
  suspend fun driver(): AmbDriverList = driverLists(call("ambreq_driver"))

  /**
   * Splits one reply into the running ("items") and finished ("done") lists. Either list is empty
   * when its array is absent.
   */
  internal fun driverLists(o: JSONObject): AmbDriverList =
    AmbDriverList(
      driverList(o.optJSONArray("items")),
      driverList(o.optJSONArray("done")))

  /**
   * Unlike cars, entries that are not objects are skipped through optJSONObject instead of
   * throwing.
   */
  private fun driverList(a: JSONArray?): List<AmbDriverReq> =
    if (a == null) emptyList()
    else (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseDriver) }

  /**
   * myQuoteByMe reads true both when "myQuote" is absent and when it lacks "byMe", and canOffer
   * also defaults to true. lat/lng get the same null check as km, so a missing point is not read
   * as 0.0 or NaN.
   */
  internal fun parseDriver(o: JSONObject) = AmbDriverReq(
    id = o.str("id"), status = o.str("status"),
    createdAt = o.optLong("createdAt"), expiresAt = o.optLong("expiresAt"), ambulanceId = o.str("ambulanceId"),
    km = if (o.has("km") && !o.isNull("km")) o.optInt("km") else null,
    kmApprox = o.optBoolean("kmApprox"),
    type = o.str("type").ifBlank { null },
    district = o.str("district"), upazilaId = o.intOrNull("upazilaId"), unionId = o.intOrNull("unionId"), pickup = o.str("pickup"), note = o.str("note"), called = o.optBoolean("called"),
    patientName = o.str("patientName"), phone = o.str("phone"),
    lat = if (o.has("lat") && !o.isNull("lat")) o.optDouble("lat") else null,
    lng = if (o.has("lng") && !o.isNull("lng")) o.optDouble("lng") else null,
    quote = o.optBoolean("quote"), destLabel = o.str("destLabel"), oxygen = o.optBoolean("oxygen"), night = o.optBoolean("night"),
    suggestedFare = o.intOrNull("suggestedFare"),
    myQuoteFare = o.optJSONObject("myQuote")?.intOrNull("fare"),
    myQuoteByMe = o.optJSONObject("myQuote")?.optBoolean("byMe", true) ?: true,
    canOffer = o.optBoolean("canOffer", true),
    agreedFare = o.intOrNull("agreedFare"), invoiceId = o.str("invoiceId"), onWayAt = o.optLong("onWayAt"),
    ambulanceName = o.str("ambulanceName"), driverName = o.str("driverName").ifBlank { null },
    closedAt = o.optLong("closedAt"), canReceipt = o.optBoolean("canReceipt"))

  /** দাম মেনে নেওয়া */
  suspend fun agree(id: String, ambulanceId: String, fare: Int) =
    call("ambreq_agree", JSONObject().put("id", id).put("ambulanceId", ambulanceId).put("fare", fare))
      .let { parse(it.getJSONObject("request")) }

  /**
   * A null ambulanceId leaves the key out entirely, in the same way status treats a null id.
   */
  suspend fun replace(id: String, ambulanceId: String?) =
    call("ambreq_replace", JSONObject().put("id", id).apply {
      if (ambulanceId != null) put("ambulanceId", ambulanceId)
    }).let { parse(it.getJSONObject("request")) }

  /** গন্তব্য থাকলে তবেই ভাড়ার শর্তগুলো যোগ হয় */
  private fun JSONObject.fare(dest: Dest?, maxFare: Int?, includeUnknown: Boolean, oxygen: Boolean) = apply {
    // The fare terms are only sent with a destination. With dest null, maxFare, includeUnknown and
    // oxygen are all dropped even when set, for example maxFare 500 is not sent.
    if (dest != null) put("dest", dest.json()).put("maxFare", maxFare ?: JSONObject.NULL)
      .put("includeUnknown", includeUnknown).put("oxygen", oxygen)
  }

  /** বাজেট বাড়ানো */
  suspend fun raise(id: String, maxFare: Int?, includeUnknown: Boolean) =
    call("ambreq_budget", JSONObject().put("id", id).put("maxFare", maxFare ?: JSONObject.NULL)
      .put("includeUnknown", includeUnknown))
      .let { it.optInt("added") to parse(it.getJSONObject("request")) }

  /**
   * The cancel reason is always sent, and the reply is ignored.
   */
  suspend fun cancel(id: String, reason: String) {
    call("ambreq_cancel", JSONObject().put("id", id).put("reason", reason))
  }

  /**
   * Reason and coordinates are optional. Coordinates go only as a pair, and unlike count and
   * create, no "gps" flag is added.
   */
  suspend fun step(id: String, step: String, reason: String? = null, lat: Double? = null, lng: Double? = null) {
    call("ambreq_step", JSONObject().put("id", id).put("step", step).apply {
      if (reason != null) put("reason", reason)
      if (lat != null && lng != null) put("lat", lat).put("lng", lng)
    })
  }

  /**
   * Returns the request as the server reports it after closing the trip.
   */
  suspend fun tripOver(id: String) =
    call("ambreq_trip_over", JSONObject().put("id", id)).let { parse(it.getJSONObject("request")) }

}
