/*
 * Turns the server's JSON replies into BloodRequest and DonorResponse values and builds the action
 * payloads sent to the community endpoint. Writes such as create and report post straight through
 * ServerApi. Reads go through OfflineCache.read with a key per query, such as "req:<id>" or a
 * location-radius-groups key for nearby search. Parsing gives most missing fields a default, so a
 * partial object still yields a value. processing runs get and myResponse for each id, keeps the
 * requests the donor still holds an accepted response on, and asks ProfileRepository to drop the
 * rest.
 */
package com.garreto.blood.core.data

import com.garreto.blood.core.BloodComponent
import com.garreto.blood.core.Geo
import com.garreto.blood.core.net.ServerApi
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

object RequestRepository {

    /**
     * Every payload starts as an object whose "action" field names the server operation, and
     * callers chain put calls onto it.
     */
    private fun action(type: String) = JSONObject().put("action", type)

    private fun fromJson(obj: JSONObject): BloodRequest {
        // When has0 reports notifiedAt, the request counts as notified and gets one notify round
        // if notifyRounds is absent. notifiedAt also serves as the fallback for lastNotifiedAt.
        val legacyNotified = obj.has0("notifiedAt")
        // Also the fallback for serverCreatedMillis when the record has no createdAt.
        val createdAtMillis = obj.longN("createdAtMillis") ?: 0L
        // An unknown component becomes "whole_blood", missing bags becomes 1, and missing status
        // becomes "open". inboxCount, acceptedCount, bagsReceived and confirmedCount are clamped
        // at zero, so a stored -3 reads as 0. neededAtMillis and nextNotifyMillis stay null when
        // absent.
        return BloodRequest(
            id = obj.strN("id").orEmpty(),
            requesterUid = obj.strN("requesterUid").orEmpty(),
            requesterName = obj.strN("requesterName").orEmpty(),
            patientGroup = obj.strN("patientGroup").orEmpty(),
            component = obj.strN("component")?.takeIf { it in BloodComponent.ALL } ?: "whole_blood",
            bags = (obj.longN("bags") ?: 1L).toInt(),
            hospital = obj.strN("hospital").orEmpty(),
            placeName = obj.strN("placeName").orEmpty(),
            lat = obj.dblN("lat") ?: 0.0,
            lng = obj.dblN("lng") ?: 0.0,
            neededByMillis = obj.longN("neededByMillis") ?: 0L,
            neededAtMillis = obj.longN("neededAtMillis"),
            urgent = obj.optBoolean("urgent"),
            travelFare = obj.optBoolean("travelFare"),
            note = obj.strN("note").orEmpty(),
            status = obj.strN("status") ?: "open",
            createdAtMillis = createdAtMillis,
            serverCreatedMillis = obj.longN("createdAt") ?: createdAtMillis,
            notified = obj.optBoolean("notified") || legacyNotified,
            notifiedCount = (obj.longN("notifiedCount") ?: 0L).toInt(),
            inboxCount = (obj.longN("inboxCount") ?: 0L).toInt().coerceAtLeast(0),
            notifyFailed = obj.optBoolean("notifyFailed"),
            fulfilled = obj.optBoolean("fulfilled"),
            acceptedCount = (obj.longN("acceptedCount") ?: 0L).toInt().coerceAtLeast(0),
            bagsReceived = (obj.longN("bagsReceived") ?: 0L).toInt().coerceAtLeast(0),
            confirmedCount = (obj.longN("confirmedCount") ?: 0L).toInt().coerceAtLeast(0),
            closedAtMillis = obj.longN("closedAt") ?: 0L,
            closedBy = obj.strN("closedBy").orEmpty(),
            notifyRounds = (obj.longN("notifyRounds") ?: if (legacyNotified) 1L else 0L).toInt(),
            lastNotifiedMillis = obj.longN("lastNotifiedAt") ?: obj.longN("notifiedAt") ?: 0L,
            nextNotifyMillis = obj.longN("nextNotifyAt"),
        )
    }

    /**
     * A missing status reads as "accepted", and distanceKm stays null when the field is absent.
     */
    private fun responseFromJson(obj: JSONObject): DonorResponse = DonorResponse(
        donorUid = obj.strN("donorUid").orEmpty(),
        donorName = obj.strN("donorName").orEmpty(),
        donorPhone = obj.strN("donorPhone").orEmpty(),
        donorGroup = obj.strN("donorGroup").orEmpty(),
        status = obj.strN("status") ?: "accepted",
        confirmed = obj.optBoolean("confirmed"),
        distanceKm = obj.longN("distanceKm")?.toInt(),
        donorMarked = obj.optBoolean("donorMarked"),
        createdAtMillis = obj.longN("createdAtMillis") ?: 0L,
    )

    /**
     * Returns an empty list when the array is missing. Entries that are not objects give null from
     * optJSONObject and are dropped by mapNotNull.
     */
    private fun JSONObject.objs(name: String): List<JSONObject> {
        val array = optJSONArray(name) ?: return emptyList()
        return (0 until array.length()).mapNotNull(array::optJSONObject)
    }

    /**
     * Every read query passes through here, paired with the cache key that identifies it.
     */
    private suspend fun read(key: String, payload: JSONObject): JSONObject =
        OfflineCache.read(key, payload)

    /**
     * Coordinates are rounded before they are both sent and hashed, so the geohash matches the
     * lat/lng the server stores. Name, hospital and note are cut to 80, 120 and 300 characters.
     * getString throws if the reply carries no "id".
     */
    suspend fun create(request: BloodRequest, requesterPhone: String): String {
        val lat = Geo.round(request.lat)
        val lng = Geo.round(request.lng)
        val payload = action("request_create")
            .put("requesterName", request.requesterName.take(80))
            .put("requesterPhone", requesterPhone)
            .put("patientGroup", request.patientGroup)
            .put("component", request.component)
            .put("bags", request.bags)
            .put("hospital", request.hospital.take(120))
            .put("placeName", request.placeName)
            .put("lat", lat)
            .put("lng", lng)
            .put("geohash", Geo.hash(lat, lng))
            .put("neededByMillis", request.neededByMillis)
            .put("urgent", request.urgent)
            .put("travelFare", request.travelFare)
            .put("note", request.note.take(300))
        // The key is left out entirely when there is no exact needed-at time.
        request.neededAtMillis?.let { payload.put("neededAtMillis", it) }
        return ServerApi.post("/api/community", payload).getString("id")
    }

    /**
     * Returns null when the reply has no "request" object.
     */
    suspend fun get(requestId: String): BloodRequest? =
        read("req:$requestId", action("blood_request_get").put("requestId", requestId)).optJSONObject("request")?.let(::fromJson)

    /**
     * Newest first by client creation time.
     */
    suspend fun mine(requesterPhone: String): List<BloodRequest> =
        read("mine", action("blood_requests_mine")).objs("items").map(::fromJson).sortedByDescending { it.createdAtMillis }

    suspend fun myResponse(requestId: String, donorPhone: String): DonorResponse? =
        read("resp:$requestId", action("blood_response_get").put("requestId", requestId)).optJSONObject("response")?.let(::responseFromJson)?.let {
            // If the stored response has no donorUid, the caller's phone fills it in.
            if (it.donorUid.isEmpty()) it.copy(donorUid = donorPhone) else it
        }

    suspend fun nearbyOpen(
        lat: Double,
        lng: Double,
        allowedGroups: Set<String>?,
        drivingPlusKey: String,
        radiusKm: Int,
    ): List<Pair<BloodRequest, Double>> {
        // Sorting makes the same set give the same array and cache key whatever its iteration
        // order, so {"B+","A+"} becomes "A+,B+". A null set sends JSON null and puts "null" at the
        // end of the key.
        val groupList = allowedGroups?.sorted()
        val payload = action("blood_requests_near")
            .put("lat", lat)
            .put("lng", lng)
            .put("maxKm", radiusKm)
            .put("groups", if (groupList != null) JSONArray(groupList) else JSONObject.NULL)
        val cacheKey = "near:$lat,$lng,$radiusKm,${groupList?.joinToString(",")}"
        // Uses the server's "km" when present and otherwise computes the distance from the item's
        // coordinates. Urgent requests come first, then the nearest, so an urgent one at 9 km
        // precedes a non-urgent one at 2 km.
        return read(cacheKey, payload).objs("items").map { item ->
            fromJson(item) to item.optDouble("km", Geo.distanceKm(lat, lng, item.optDouble("lat"), item.optDouble("lng")))
        }.sortedWith(compareByDescending<Pair<BloodRequest, Double>> { it.first.urgent }.thenBy { it.second })
    }

    suspend fun processing(donorPhone: String, ids: List<String>): List<BloodRequest> {
        val active = mutableListOf<BloodRequest>()
        val removeIds = mutableListOf<String>()
        for (id in ids) {
            // Calls run one id at a time, and the response is fetched only when the request
            // exists.
            val request = get(id)
            val response = if (request != null) myResponse(id, donorPhone) else null
            // Prefers a positive closedAtMillis, then activeUntilMillis, then 0. An end time of 0
            // makes the elapsed time huge, so the request is not kept as archived.
            val archivedAt = request?.closedAtMillis?.takeIf { it > 0L } ?: request?.activeUntilMillis ?: 0L
            // Closed requests stay listed for 72 hours after they end.
            val archivedStillVisible = request != null && !request.isActive &&
                System.currentTimeMillis() - archivedAt < 72L * 60L * 60L * 1000L
            when {
                // 72 hours is 259,200,000 ms, so an accepted request closed 71 hours ago stays
                // listed and one closed 73 hours ago is removed.
                request != null && response?.status == "accepted" && (request.isActive || archivedStillVisible) -> active.add(request)
                else -> removeIds.add(id)
            }
        }
        try {
            // Called even when removeIds is empty.
            ProfileRepository.removeCommitments(donorPhone, removeIds)
        } catch (e: Throwable) {
            // Failures are ignored, but real coroutine cancellation still propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // Soonest deadline first.
        return active.sortedBy { it.deadlineMillis }
    }

    suspend fun report(requestId: String, reason: String) {
        // Posted directly, not through read, so no cache entry is involved.
        ServerApi.post("/api/community", action("report_request").put("requestId", requestId))
    }

    /**
     * Yields name and phone, with empty strings for missing fields, or null when the reply has no
     * contact object.
     */
    suspend fun requesterContact(requestId: String): Pair<String, String>? =
        read("contact:$requestId", action("blood_contact_get").put("requestId", requestId)).optJSONObject("contact")
            ?.let { it.strN("name").orEmpty() to it.strN("phone").orEmpty() }

    /**
     * Oldest response first.
     */
    suspend fun responses(requestId: String): List<DonorResponse> =
        read("resps:$requestId", action("blood_responses_list").put("requestId", requestId)).objs("items")
            .map(::responseFromJson).sortedBy { it.createdAtMillis }
}
