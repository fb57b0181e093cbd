package com.garreto.blood.core.data

import com.garreto.blood.account.AccountState
import com.garreto.blood.core.DonationInterval
import com.garreto.blood.core.Geo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

/** Loads the user's profile and saves changes to it on the server. Each save sends only the fields it sets. */
object ProfileRepository {

    /**
     * Nulls are stored as JSONObject.NULL because org.json's put drops the key on a plain null, so
     * the field is sent as an explicit null.
     */
    private fun JSONObject.putN(k: String, v: Any?): JSONObject = put(k, v ?: JSONObject.NULL)

    /**
     * Entries outside Rules.BLOOD_GROUPS are dropped. A null list stays null, which is distinct
     * from an empty list.
     */
    private fun groupList(list: List<String>?): List<String>? = list?.filter(Rules.BLOOD_GROUPS::contains)

    /**
     * Missing or out-of-range values fall back to defaults. notify defaults to true. maxPushPerDay
     * defaults to 3 and is clamped to 1..10, so 25 becomes 10. maxKm becomes 10 unless it is one
     * of Rules.RADIUS_CHOICES. A donationIntervalMonths outside 1..24 becomes null.
     */
    private fun toProfile(p: JSONObject) = Profile(
        name = p.strN("name").orEmpty(),
        phone = p.strN("phone").orEmpty(),
        bloodGroup = p.strN("bloodGroup").orEmpty(),
        lastDonationMillis = p.longN("lastDonationMillis"),
        birthDateMillis = p.longN("birthDateMillis"),
        weightKg = p.longN("weightKg")?.toInt(),
        lat = p.dblN("lat"),
        lng = p.dblN("lng"),
        placeName = p.strN("placeName"),
        locationSource = p.strN("locationSource"),
        notify = if (p.has0("notify")) p.optBoolean("notify", true) else true,
        maxPushPerDay = (p.longN("maxPushPerDay")?.toInt() ?: 3).coerceIn(1, 10),
        notifyGroups = groupList(p.strList("notifyGroups")),
        viewGroups = groupList(p.strList("viewGroups")),
        // The commitment ids are the keys of the "commitments" object.
        commitments = p.optJSONObject("commitments")?.keys()?.asSequence()?.toList().orEmpty(),
        photo = p.strN("photo"),
        maxKm = (p.longN("maxKm")?.toInt()?.takeIf(Rules.RADIUS_CHOICES::contains)) ?: 10,
        gender = p.strN("gender")?.takeIf(DonationInterval.GENDERS::contains),
        donationIntervalMonths = p.longN("donationIntervalMonths")?.toInt()?.takeIf { it in 1..24 },
    )

    /** The cached profile, if any — null when uncached. */
    fun cached(): Profile? = OfflineCache.peek("profile")?.optJSONObject("profile")?.let(::toProfile)

    suspend fun load(key: String): Profile? {
        val r = OfflineCache.read("profile", JSONObject().put("action", "profile_get"))
        AccountState.fromServer(r.optJSONObject("account")) // the profile response also carries the account state
        val p = r.optJSONObject("profile") ?: return null
        // A profile with a photo but no thumb yet gets its thumb generated and saved here. A failed save is tolerated:
        // the profile still loads, and the next load tries again.
        val photo = p.strN("photo")
        if (!photo.isNullOrBlank() && !p.optBoolean("hasPhotoThumb")) {
            Photo.thumbFromAvatar(photo)?.let { thumb ->
                try {
                    update(set = JSONObject().put("photoThumb", thumb))
                } catch (e: Throwable) {
                    // TimeoutCancellationException is a CancellationException, so timeouts are
                    // swallowed like other failures, while real coroutine cancellation still
                    // propagates.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }
        // The returned profile is the one read before the thumb save, whatever that save's
        // outcome.
        return toProfile(p)
    }

    private suspend fun update(set: JSONObject? = null, commitAdd: String? = null, commitRemove: Collection<String>? = null) {
        val b = JSONObject().put("action", "profile_update")
        set?.let { b.put("set", it) }
        commitAdd?.let { b.put("commitAdd", it) }
        // An empty removal list is omitted rather than sent as [].
        if (!commitRemove.isNullOrEmpty()) b.put("commitRemove", JSONArray(commitRemove))
        ServerApi.post("/api/community", b)
    }

    /** Commitments are removed in chunks of 100 ids per call. */
    suspend fun removeCommitments(key: String, ids: Collection<String>) {
        if (ids.isEmpty()) return
        // Chunks are sent one after another, so 250 ids make calls of 100, 100 and 50. A failing
        // call throws and the remaining chunks are not sent.
        ids.toList().chunked(100).forEach { update(commitRemove = it) }
    }

    suspend fun saveBasics(key: String, profile: Profile, includeLastDonation: Boolean = true) {
        val set = JSONObject().put("name", profile.name).put("phone", profile.phone).put("bloodGroup", profile.bloodGroup)
            .putN("birthDateMillis", profile.birthDateMillis)
            .putN("weightKg", profile.weightKg)
            .put("notify", profile.notify)
        // The last donation is sent only when requested and set, so an existing value is never cleared here.
        if (includeLastDonation && profile.lastDonationMillis != null)
            set.put("lastDonationMillis", profile.lastDonationMillis)
        update(set = set)
    }

    /** The app language only. */
    suspend fun saveLang(key: String, lang: String) { update(set = JSONObject().put("lang", lang)) }
    suspend fun saveContact(key: String, name: String, phone: String) {
        update(set = JSONObject().put("name", name).put("phone", phone))
    }

    /** The next-donation cadence (gender + months). */
    suspend fun saveInterval(gender: String? = null, months: Int? = null) {
        // With both arguments null, an empty set is still sent.
        val set = JSONObject()
        gender?.let { set.put("gender", it) }
        months?.let { set.put("donationIntervalMonths", it) }
        update(set = set)
    }

    /** The donor-card fields (group + DOB + last donation + weight) without touching name/phone.
     *  The last donation is sent only when [sendLastDonation] is true and it is set. */
    suspend fun saveDonor(key: String, profile: Profile, sendLastDonation: Boolean) {
        val set = JSONObject().put("bloodGroup", profile.bloodGroup)
            .putN("birthDateMillis", profile.birthDateMillis)
            .putN("weightKg", profile.weightKg)
        if (sendLastDonation && profile.lastDonationMillis != null)
            set.put("lastDonationMillis", profile.lastDonationMillis)
        update(set = set)
    }

    suspend fun saveSettings(key: String, profile: Profile) {
        // maxPushPerDay is clamped again here, so out-of-range values in the Profile are never
        // sent.
        val set = JSONObject().put("notify", profile.notify)
            .put("maxPushPerDay", profile.maxPushPerDay.coerceIn(1, 10))
            // null is sent as an explicit JSON null, not omitted.
            .putN("notifyGroups", profile.notifyGroups?.let(::JSONArray))
            .putN("viewGroups", profile.viewGroups?.let(::JSONArray))
            .put("maxKm", profile.maxKm)
        update(set = set)
    }

    suspend fun savePhoto(key: String, photoDataUrl: String?) {
        // The full avatar and its thumb are always saved together.
        val thumb = Photo.thumbFromAvatar(photoDataUrl)
        // A null photo is sent as explicit nulls for both photo and thumb.
        update(set = JSONObject().putN("photo", photoDataUrl).putN("photoThumb", thumb))
    }

    /**
     * placeName and locationSource use plain put, so a null value leaves the key out instead of
     * sending null.
     */
    suspend fun saveLocation(key: String, lat: Double, lng: Double, placeName: String?, locationSource: String?) {
        // The coordinates are saved rounded by Geo.round.
        update(set = JSONObject().put("lat", Geo.round(lat)).put("lng", Geo.round(lng)).put("placeName", placeName).put("locationSource", locationSource))
    }

    suspend fun addCommitment(key: String, requestId: String) {
        update(commitAdd = requestId)
    }

    suspend fun saveFcmToken(key: String, token: String) {
        try {
            ServerApi.post("/api/community", JSONObject().put("action", "device_register").put("token", token))
        } catch (e: Throwable) {
            // Registration failures, including timeouts, are swallowed. Only real cancellation
            // propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}
