/*
 * Keeps a fixed offline list of Bangladesh districts, each with a Bangla name, an English name and
 * a centroid latitude and longitude, and answers lookups against it. A GPS fix normally enters
 * through atOrNull, which first applies a bounding-box check. It then goes to at, which asks
 * DistrictBounds for a Bangla name and maps that name back to a list entry, falling back to the
 * nearest centroid when that lookup fails. near ranks districts by centroid distance, search
 * filters them by name, label turns a stored Bangla name into English when the UI is not Bangla,
 * and same compares two names after normalising them. The Bangla name is the key every method
 * matches on, and the object holds no mutable state.
 */
package com.garreto.blood.core.data

import android.content.Context

import com.garreto.blood.core.Geo
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Areas

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Bangladesh district helpers. [ALL] is offline; [label] / [near] localise it.
 *
 * A GPS position is resolved first through [DistrictBounds]. When that fails or
 * finds no known district it falls back to `nearest` by centroid distance.
 */
object Districts {
    /* bn/en names + centroid lat/lng. Coordinates power the nearest fallback
     * and the distance-based [near] list. */
    val ALL: List<District> = listOf(
        District("\u0995\u0995\u09cd\u09b8\u09ac\u09be\u099c\u09be\u09b0", "Coxsbazar", 21.4432, 91.9738),
        District("\u0995\u09bf\u09b6\u09cb\u09b0\u0997\u099e\u09cd\u099c", "Kishoreganj", 24.4449, 90.7766),
        District("\u0995\u09c1\u09ae\u09bf\u09b2\u09cd\u09b2\u09be", "Comilla", 23.4683, 91.1788),
        District("\u0995\u09c1\u09b7\u09cd\u099f\u09bf\u09df\u09be", "Kushtia", 23.9013, 89.1205),
        District("\u0995\u09c1\u09dc\u09bf\u0997\u09cd\u09b0\u09be\u09ae", "Kurigram", 25.8054, 89.6362),
        District("\u0996\u09be\u0997\u09dc\u09be\u099b\u09dc\u09bf", "Khagrachhari", 23.1193, 91.9847),
        District("\u0996\u09c1\u09b2\u09a8\u09be", "Khulna", 22.8158, 89.5687),
        District("\u0997\u09be\u0987\u09ac\u09be\u09a8\u09cd\u09a7\u09be", "Gaibandha", 25.3288, 89.5281),
        District("\u0997\u09be\u099c\u09c0\u09aa\u09c1\u09b0", "Gazipur", 24.0023, 90.4264),
        District("\u0997\u09cb\u09aa\u09be\u09b2\u0997\u099e\u09cd\u099c", "Gopalganj", 23.0051, 89.8266),
        District("\u099a\u099f\u09cd\u099f\u0997\u09cd\u09b0\u09be\u09ae", "Chattogram", 22.3351, 91.8341),
        District("\u099a\u09be\u0981\u09a6\u09aa\u09c1\u09b0", "Chandpur", 23.2333, 90.6713),
        District("\u099a\u09be\u0981\u09aa\u09be\u0987\u09a8\u09ac\u09be\u09ac\u0997\u099e\u09cd\u099c", "Chapainawabganj", 24.5965, 88.2775),
        District("\u099a\u09c1\u09df\u09be\u09a1\u09be\u0999\u09cd\u0997\u09be", "Chuadanga", 23.6402, 88.8418),
        District("\u099c\u09be\u09ae\u09be\u09b2\u09aa\u09c1\u09b0", "Jamalpur", 24.9375, 89.9378),
        District("\u099c\u09df\u09aa\u09c1\u09b0\u09b9\u09be\u099f", "Joypurhat", 25.0964, 89.0400),
        District("\u099d\u09be\u09b2\u0995\u09be\u09a0\u09bf", "Jhalakathi", 22.6423, 90.2004),
        District("\u099d\u09bf\u09a8\u09be\u0987\u09a6\u09b9", "Jhenaidah", 23.5448, 89.1539),
        District("\u099f\u09be\u0999\u09cd\u0997\u09be\u0987\u09b2", "Tangail", 24.2641, 89.9180),
        District("\u09a0\u09be\u0995\u09c1\u09b0\u0997\u09be\u0981\u0993", "Thakurgaon", 26.0337, 88.4617),
        District("\u09a2\u09be\u0995\u09be", "Dhaka", 23.7115, 90.4111),
        District("\u09a6\u09bf\u09a8\u09be\u099c\u09aa\u09c1\u09b0", "Dinajpur", 25.6217, 88.6355),
        District("\u09a8\u0993\u0997\u09be\u0981", "Naogaon", 24.8326, 88.9249),
        District("\u09a8\u09a1\u09bc\u09be\u0987\u09b2", "Narail", 23.1725, 89.5127),
        District("\u09a8\u09b0\u09b8\u09bf\u0982\u09a6\u09c0", "Narsingdi", 23.9322, 90.7154),
        District("\u09a8\u09be\u099f\u09cb\u09b0", "Natore", 24.4206, 89.0003),
        District("\u09a8\u09be\u09b0\u09be\u09df\u09a3\u0997\u099e\u09cd\u099c", "Narayanganj", 23.6337, 90.4965),
        District("\u09a8\u09c0\u09b2\u09ab\u09be\u09ae\u09be\u09b0\u09c0", "Nilphamari", 25.9318, 88.8560),
        District("\u09a8\u09c7\u09a4\u09cd\u09b0\u0995\u09cb\u09a3\u09be", "Netrokona", 24.8710, 90.7279),
        District("\u09a8\u09cb\u09af\u09bc\u09be\u0996\u09be\u09b2\u09c0", "Noakhali", 22.8696, 91.0994),
        District("\u09aa\u099e\u09cd\u099a\u0997\u09a1\u09bc", "Panchagarh", 26.3411, 88.5542),
        District("\u09aa\u099f\u09c1\u09df\u09be\u0996\u09be\u09b2\u09c0", "Patuakhali", 22.3596, 90.3299),
        District("\u09aa\u09be\u09ac\u09a8\u09be", "Pabna", 23.9985, 89.2336),
        District("\u09aa\u09bf\u09b0\u09cb\u099c\u09aa\u09c1\u09b0", "Pirojpur", 22.5781, 89.9984),
        District("\u09ab\u09b0\u09bf\u09a6\u09aa\u09c1\u09b0", "Faridpur", 23.6071, 89.8429),
        District("\u09ab\u09c7\u09a8\u09c0", "Feni", 23.0232, 91.3841),
        District("\u09ac\u0997\u09c1\u09dc\u09be", "Bogura", 24.8465, 89.3778),
        District("\u09ac\u09b0\u0997\u09c1\u09a8\u09be", "Barguna", 22.1592, 90.1256),
        District("\u09ac\u09b0\u09bf\u09b6\u09be\u09b2", "Barisal", 22.7004, 90.3732),
        District("\u09ac\u09be\u0997\u09c7\u09b0\u09b9\u09be\u099f", "Bagerhat", 22.6516, 89.7859),
        District("\u09ac\u09be\u09a8\u09cd\u09a6\u09b0\u09ac\u09be\u09a8", "Bandarban", 22.1953, 92.2184),
        District("\u09ac\u09cd\u09b0\u09be\u09b9\u09cd\u09ae\u09a3\u09ac\u09be\u09a1\u09bc\u09bf\u09af\u09bc\u09be", "Brahmanbaria", 23.9571, 91.1119),
        District("\u09ad\u09cb\u09b2\u09be", "Bhola", 22.6859, 90.6482),
        District("\u09ae\u09be\u0997\u09c1\u09b0\u09be", "Magura", 23.4873, 89.4200),
        District("\u09ae\u09be\u09a6\u09be\u09b0\u09c0\u09aa\u09c1\u09b0", "Madaripur", 23.1641, 90.1897),
        District("\u09ae\u09be\u09a8\u09bf\u0995\u0997\u099e\u09cd\u099c", "Manikganj", 23.8602, 90.0018),
        District("\u09ae\u09c1\u09a8\u09cd\u09b8\u09bf\u0997\u099e\u09cd\u099c", "Munshiganj", 23.5436, 90.5354),
        District("\u09ae\u09c7\u09b9\u09c7\u09b0\u09aa\u09c1\u09b0", "Meherpur", 23.7622, 88.6318),
        District("\u09ae\u09cc\u09b2\u09ad\u09c0\u09ac\u09be\u099c\u09be\u09b0", "Moulvibazar", 24.4829, 91.7774),
        District("\u09ae\u09df\u09ae\u09a8\u09b8\u09bf\u0982\u09b9", "Mymensingh", 24.7466, 90.4072),
        District("\u09af\u09b6\u09cb\u09b0", "Jashore", 23.1664, 89.2081),
        District("\u09b0\u0982\u09aa\u09c1\u09b0", "Rangpur", 25.7558, 89.2445),
        District("\u09b0\u09be\u0999\u09cd\u0997\u09be\u09ae\u09be\u099f\u09bf", "Rangamati", 22.6556, 92.1754),
        District("\u09b0\u09be\u099c\u09ac\u09be\u09dc\u09c0", "Rajbari", 23.7574, 89.6445),
        District("\u09b0\u09be\u099c\u09b6\u09be\u09b9\u09c0", "Rajshahi", 24.3723, 88.5631),
        District("\u09b2\u0995\u09cd\u09b7\u09cd\u09ae\u09c0\u09aa\u09c1\u09b0", "Lakshmipur", 22.9425, 90.8412),
        District("\u09b2\u09be\u09b2\u09ae\u09a8\u09bf\u09b0\u09b9\u09be\u099f", "Lalmonirhat", 25.9165, 89.4532),
        District("\u09b6\u09b0\u09c0\u09af\u09bc\u09a4\u09aa\u09c1\u09b0", "Shariatpur", 23.2060, 90.3478),
        District("\u09b6\u09c7\u09b0\u09aa\u09c1\u09b0", "Sherpur", 25.0205, 90.0153),
        District("\u09b8\u09be\u09a4\u0995\u09cd\u09b7\u09c0\u09b0\u09be", "Satkhira", 22.7181, 89.0687),
        District("\u09b8\u09bf\u09b0\u09be\u099c\u0997\u099e\u09cd\u099c", "Sirajganj", 24.4534, 89.7007),
        District("\u09b8\u09bf\u09b2\u09c7\u099f", "Sylhet", 24.8898, 91.8698),
        District("\u09b8\u09c1\u09a8\u09be\u09ae\u0997\u099e\u09cd\u099c", "Sunamganj", 25.0658, 91.3950),
        District("\u09b9\u09ac\u09bf\u0997\u099e\u09cd\u099c", "Habiganj", 24.3749, 91.4155),
    )

    /**
     * Callers pass the stored Bangla name, and this method picks what to display. Null or blank
     * input gives an empty string. In Bangla mode the input comes back unchanged.
     */
    fun label(bn: String?): String {
        if (bn.isNullOrBlank()) return ""
        // The lookup is an exact match on bn. The Bangla name of the Dhaka entry yields "Dhaka",
        // while a string that is in none of the ALL entries is returned as given rather than
        // dropped.
        if (!isBangla()) return ALL.firstOrNull { it.bn == bn }?.en ?: bn
        return bn
    }

    /**
     * ALL is a non-empty constant, so minBy always finds an entry and does not throw. When two
     * centroids are equally distant, the one earlier in ALL wins. This method is the common
     * fallback for at and near.
     */
    fun nearest(lat: Double, lng: Double): District =
        ALL.minBy { Geo.distanceKm(lat, lng, it.lat, it.lng) }

    /** True if (lat,lng) lies inside Bangladesh's bounding box. Used to reject
     * out-of-country GPS before trusting any district resolution. */
    fun inBangladesh(lat: Double, lng: Double): Boolean =
        lat in 20.3..26.8 && lng in 87.9..92.8

    // Returns null when coordinates are outside Bangladesh.
    fun atOrNull(context: Context, lat: Double, lng: Double): District? =
        if (inBangladesh(lat, lng)) at(context, lat, lng) else null

    /**
     * Has no bounding-box check of its own, so a point far outside the country still resolves to
     * whichever district centroid is closest. atOrNull is the entry point that returns null in
     * that case.
     */
    fun at(context: Context, lat: Double, lng: Double): District {
        // Cancellation (other than a timeout) is rethrown; any other failure
        // falls back to the nearest centroid.
        val bn = try {
            // Expected to give a Bangla district name or null. Whatever it gives still has to
            // match an ALL entry before it is used.
            DistrictBounds.find(context, lat, lng)
        } catch (e: Throwable) {
            // Kotlin's coroutine CancellationException is this same java.util.concurrent type, so
            // a caller's cancellation is rethrown here instead of becoming a fallback result. A
            // TimeoutCancellationException is deliberately treated as an ordinary lookup failure.
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            // Every other exception ends up as null, which sends the method into the centroid
            // fallback below.
            null
        }
        // A name from DistrictBounds that is spelled differently from every bn in ALL also lands
        // on nearest. A bounds lookup therefore never yields a District that is missing from the
        // list.
        return bn?.let { name -> ALL.firstOrNull { it.bn == name } }
            ?: nearest(lat, lng)
    }

    // Districts within 70 km, closest first (at most 30); falls back to the nearest one.
    fun near(lat: Double, lng: Double): List<String> =
        ALL.map { it to Geo.distanceKm(lat, lng, it.lat, it.lng) }
            .filter { it.second <= 70 }
            .sortedBy { it.second }.take(30).map { it.first.bn }
            .ifEmpty { listOf(nearest(lat, lng).bn) }

    // Districts whose Bangla or English name contains the query; a blank query lists them all.
    fun search(query: String): List<District> {
        // Surrounding whitespace is removed, so " Dhaka " is matched as "Dhaka".
        val q = query.trim()
        // The ALL list itself is returned rather than a filtered copy.
        if (q.isEmpty()) return ALL
        // English names match without regard to case, so "gazi" finds Gazipur. Bangla names are
        // matched with a plain substring test. Results keep the order of ALL.
        return ALL.filter { it.bn.contains(q) || it.en.contains(q, ignoreCase = true) }
    }

    /**
     * Sends an English string and a Bangla string to tr. Because this is a function rather than a
     * stored value, the text is produced again on every call.
     */
    fun outsideText(): String = tr(
        "You seem to be outside Bangladesh. Choose your district.",
        "আপনি বাংলাদেশের বাইরে মনে হচ্ছে। জেলা বেছে নিন।"
    )

    /**
     * Returns false when either side is null or blank, so two empty values never count as the same
     * district. The non-null assertions come only after those checks have ruled out null. Both
     * values are trimmed and passed through Areas.bnNorm before they are compared.
     */
    fun same(a: String?, b: String?): Boolean =
        !a.isNullOrBlank() && !b.isNullOrBlank() &&
            Areas.bnNorm(a!!.trim()) == Areas.bnNorm(b!!.trim())
}
