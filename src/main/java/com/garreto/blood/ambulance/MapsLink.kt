package com.garreto.blood.ambulance

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.garreto.blood.core.Geo
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.Areas

import java.net.URLDecoder
import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

/**
 * Reads a point out of a Google Maps link, matches a point to an upazila and opens a point in a maps app.
 */
object MapsLink {

    /** Either the point itself, or a short link that still has to be resolved. */
    sealed class Parsed {
        data class At(val lat: Double, val lng: Double) : Parsed()
        data class Short(val url: String) : Parsed()
    }

    /** Any Google Maps link, full or short, up to the next whitespace. */
    val LINK =
        Regex("""https?://(?:maps\.app\.goo\.gl|goo\.gl/maps|(?:www\.|maps\.)?google\.com(?:\.bd)?/maps|maps\.google\.com)\S*""")
    private val SHORT =
        Regex("""https?://(?:maps\.app\.goo\.gl|goo\.gl/maps)/[A-Za-z0-9_\-/?=&.%]+""")

    private const val NUM = "(-?\\d{1,3}(?:\\.\\d+)?)"
    // At least three decimal places, so a zoom level or other small number is not read as a co-ordinate.
    private const val NUM3 = "(-?\\d{1,3}\\.\\d{3,})"

    /**
     * Order decides which point wins when a link carries several, for example a place point and a
     * viewport.
     */
    private val PATTERNS = listOf(
        // Google's data= blob: `!3d<lat>!4d<lng>`.
        Regex("""!3d$NUM!4d$NUM"""),
        // Query / destination point.
        Regex("[?&](?:q|query|ll|center|destination|daddr|sll)=(?:loc:)?$NUM\\s*,\\s*\\+?$NUM"),
        Regex("/(?:search|place|dir)/$NUM\\s*,\\s*\\+?$NUM"),
        // Viewport, and a geo: URI.
        Regex("@$NUM,$NUM"),
        Regex("\\bgeo:$NUM,$NUM"),
    )

    /** A bare "lat, lng" pair; tried only after every other shape. */
    private val PLAIN = Regex("(?:^|[^\\d.])$NUM3\\s*,\\s*$NUM3(?![\\d.])")

    /** Decoded up to twice; a pass that fails leaves the text as it was. */
    private fun decode(text: String): String {
        var out = text
        // Two passes handle a doubly encoded link: "%252C" becomes "%2C", then ",".
        repeat(2) {
            out = try {
                URLDecoder.decode(out, "UTF-8")
            } catch (e: Throwable) {
                // Rethrows coroutine cancellation so that catching Throwable doesn't swallow it; a
                // timeout is treated as an ordinary failure and the text is kept.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                out
            }
        }
        return out
    }

    /** The first point any of the shapes finds inside Bangladesh. */
    private fun pointIn(text: String, shapes: List<Regex>): Parsed.At? {
        for (shape in shapes) {
            val groups = shape.find(text) ?: continue
            val lat = groups.groupValues[1].toDoubleOrNull() ?: continue
            val lng = groups.groupValues[2].toDoubleOrNull() ?: continue
            // A point outside the box skips to the next shape; later matches of the same shape are
            // not tried. Example: 23.8103456 becomes 23.81035.
            if (inBangladesh(lat, lng)) return Parsed.At(roundTo5Places(lat), roundTo5Places(lng))
        }
        return null
    }

    /** Rounds to five decimal places. */
    private fun roundTo5Places(v: Double): Double = Math.round(v * 100000.0) / 100000.0

    /** Rough bounding box of Bangladesh. */
    private fun inBangladesh(lat: Double, lng: Double): Boolean =
        lat in 20.3..26.8 && lng in 87.9..92.8

    /** Down to the point, or to a short link whose target needs a second request. */
    fun parse(text: String?): Parsed? {
        // The length cap bounds the regex work on pasted text.
        val url = (text ?: "").take(2000)
        if (url.isBlank()) return null
        val decoded = decode(url)
        pointIn(decoded, PATTERNS)?.let { return it }
        // A short link carries no point of its own; it is handed on to resolve().
        SHORT.find(url)?.let { return Parsed.Short(it.value) }
        return pointIn(decoded, listOf(PLAIN))
    }

    /** Asks the server to follow the link and returns the point it reports. */
    suspend fun resolve(url: String?): Pair<Double, Double> {
        val sent = JSONObject().put("action", "maps_link_resolve").put("url", url)
        val got = ServerApi.post("/api/community", sent)
        return got.getDouble("lat") to got.getDouble("lng")
    }

    /**
     * The upazila of [district] whose centre is nearest, or `null` when none is within 30 km, or when the
     * district has an upazila without its own centre and one of its city centres is nearer.
     */
    fun nearestUpazila(
        context: Context,
        district: String,
        lat: Double,
        lng: Double,
    ): Int? {
        Areas.ensure(context); load(context)
        val own = centers ?: return null
        val upazilas = Areas.upazilasOf(district)
        var best: Int? = null
        var bestKm = Double.MAX_VALUE
        for (up in upazilas) {
            val c = own[up.id] ?: continue
            val km = Geo.distanceKm(lat, lng, c.first, c.second)
            if (km < bestKm) { bestKm = km; best = up.id }
        }
        // Even the nearest centre must be within 30 km. Only the first upazila without a centre
        // triggers the city check, and the break means it runs once.
        if (best != null && bestKm <= 30.0) {
            for (up in upazilas) {
                if (own[up.id] != null) continue
                for (city in cityCenters[district].orEmpty()) {
                    // Any city centre of the district nearer than the best upazila centre means
                    // the point can't be placed.
                    if (Geo.distanceKm(lat, lng, city.first, city.second) < bestKm) return null
                }
                break
            }
            return best
        }
        return null
    }

    /**
     * Open the place in the Google Maps app, else in any app that handles a geo: URI, else in the browser.
     */
    fun open(context: Context, lat: Double, lng: Double, labelled: Boolean = true) {
        val uri = Uri.parse(if (labelled) {
            "geo:$lat,$lng?q=$lat,$lng"
        } else {
            // No marker, only the area around the point.
            "geo:$lat,$lng?z=15"
        })
        val maps = Intent(Intent.ACTION_VIEW, uri).setPackage("com.google.android.apps.maps")
        val anyApp = Intent(Intent.ACTION_VIEW, uri)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse(
            if (labelled) webUrl(lat, lng) else "https://www.google.com/maps/@$lat,$lng,15z"
        ))
        for (intent in listOf(maps, anyApp, web)) {
            val started = try {
                // The flag is needed because the context may not be an Activity.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                true
            } catch (e: Throwable) {
                // Coroutine cancellation still propagates; any other failure, such as no app
                // handling the intent, moves on to the next intent.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                false
            }
            if (started) return
        }
    }

    fun webUrl(lat: Double, lng: Double): String =
        "https://www.google.com/maps/search/?api=1&query=$lat,$lng"

    /** The stored centre of an upazila, if there is one. */
    fun upazilaCentre(context: Context, id: Int): Pair<Double, Double>? {
        load(context)
        return centers?.get(id)
    }

    /** Reads the upazila and city centres from assets once; on any failure no upazila has a centre. */
    private fun load(context: Context) {
        // A non-null map marks the assets as read; after a failure the empty map stops any retry.
        if (centers != null) return
        try {
            val text = context.applicationContext.assets.open("upazila_centers.json")
                .bufferedReader().use { it.readText() }
            val json = JSONObject(text)
            val defaults = json.getJSONObject("c")
            centers = defaults.keys().asSequence().associate {
                val point = defaults.getJSONArray(it)
                // A non-numeric key throws and empties every centre.
                it.toInt() to (point.getDouble(0) to point.getDouble(1))
            }
            val change = json.optJSONObject("cc") ?: JSONObject()
            val overrides = mutableMapOf<String, List<Pair<Double, Double>>>()
            for (city in change.keys().asSequence()) {
                val list = change.getJSONArray(city)
                overrides[city] = (0 until list.length()).map {
                    val point = list.getJSONArray(it)
                    point.getDouble(0) to point.getDouble(1)
                }
            }
            cityCenters = overrides
        } catch (e: Throwable) {
            // This also discards centres already read when the later "cc" part fails, so centres
            // are all or nothing.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            centers = emptyMap()
        }
    }

    private var centers: Map<Int, Pair<Double, Double>>? = null
    private var cityCenters: Map<String, List<Pair<Double, Double>>> = emptyMap()
}
