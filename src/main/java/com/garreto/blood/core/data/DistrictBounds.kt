/*
 * Resolves a coordinate to a district name by testing it against polygons read from a bundled
 * asset. The shapes are parsed on the first find call, cached in a volatile field and reused by
 * every later lookup. A lookup skips shapes whose bounding box excludes the point, then runs an
 * even-odd test on each ring, and the first match in file order wins.
 */
package com.garreto.blood.core.data

import android.content.Context
import kotlin.math.max
import kotlin.math.min
import org.json.JSONObject

/**
 * District polygons, loaded once from assets/district_bounds.json, used to resolve
 * coordinates to the district whose border contains them.
 */
object DistrictBounds {
    /** One district: its name, the rings of its polygon(s) as [lat0,lng0,lat1,lng1,…], and their bounding box. */
    class Shape(
        val name: String,
        val rings: List<DoubleArray>,
        val minLat: Double,
        val maxLat: Double,
        val minLng: Double,
        val maxLng: Double,
    )

    @Volatile private var shapes: List<Shape>? = null

    /** The district whose border contains (lat,lng), or null. */
    fun find(context: Context, lat: Double, lng: Double): String? =
        load(context).firstOrNull { s ->
            lat in s.minLat..s.maxLat && lng in s.minLng..s.maxLng &&
            s.rings.any { ring -> inside(lat, lng, ring) }
        }?.name

    /**
     * The cache is checked again under the lock, so callers that race on the first call parse the
     * file only once; if parsing throws, shapes stays null and the next call retries.
     */
    private fun load(context: Context): List<Shape> = shapes ?: synchronized(this) {
        shapes ?: run {
            val json = context.applicationContext.assets.open("district_bounds.json")
                .bufferedReader().use { it.readText() }
            val arr = JSONObject(json).getJSONArray("d")
            List(arr.length()) { i ->
                val item = arr.getJSONArray(i)
                val ringsArr = item.getJSONArray(1)
                val rings = List(ringsArr.length()) { r ->
                    val ring = ringsArr.getJSONArray(r)
                    DoubleArray(ring.length()) { j -> ring.getDouble(j) }
                }
                // The box starts inverted so the first vertex sets it; a shape with no vertices
                // keeps minLat above maxLat and never matches.
                var minLat = 90.0; var maxLat = -90.0; var minLng = 180.0; var maxLng = -180.0
                rings.forEach { ring ->
                    for (k in ring.indices step 2) {
                        minLat = min(minLat, ring[k]); maxLat = max(maxLat, ring[k])
                        minLng = min(minLng, ring[k + 1]); maxLng = max(maxLng, ring[k + 1])
                    }
                }
                Shape(item.getString(0), rings, minLat, maxLat, minLng, maxLng)
            }.also { shapes = it }
        }
    }

    /** Even-odd ray casting: whether (lat,lng) lies inside the ring. */
    private fun inside(lat: Double, lng: Double, ring: DoubleArray): Boolean {
        var hits = false
        val n = ring.size / 2
        // j starts at the last vertex, so the closing edge is tested first.
        var j = n - 1
        for (i in 0 until n) {
            val ix = ring[i * 2]; val iy = ring[i * 2 + 1]
            val jx = ring[j * 2]; val jy = ring[j * 2 + 1]
            // The straddle test guarantees jx differs from ix, so the division is defined. For
            // example, an edge from (0,0) to (2,2) crosses lat 1 at lng (2-0)*(1-0)/(2-0)+0 = 1.
            if ((ix > lat) != (jx > lat) && lng < (jy - iy) * (lat - ix) / (jx - ix) + iy) hits = !hits
            j = i
        }
        return hits
    }
}
