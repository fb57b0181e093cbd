/*
 * Wraps GeoFire geohashing and computes haversine distances between coordinate pairs, both
 * rejecting invalid coordinates with IllegalArgumentException through require.
 */
package com.garreto.blood.core

import com.firebase.geofire.core.GeoHash
import com.firebase.geofire.GeoLocation

object Geo {
    /** Area-prefix GeoHash. */
    fun hash(lat: Double, lng: Double): String {
        require(GeoLocation.coordinatesValid(lat, lng)) { "Not a valid geo location: $lat, $lng" }
        return GeoHash(lat, lng).geoHashString
    }

    /** Great-circle distance in km. */
    fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        require(GeoLocation.coordinatesValid(lat1, lng1)) { "Not a valid geo location: $lat1, $lng1" }
        require(GeoLocation.coordinatesValid(lat2, lng2)) { "Not a valid geo location: $lat2, $lng2" }
        val r = 6367994.65
        val dLat = Math.toRadians(lat1 - lat2)
        val dLng = Math.toRadians(lng1 - lng2)
        // Haversine term: the squared half-chord between the two points, built from the latitude
        // and longitude deltas in radians.
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
            Math.sin(dLng / 2) * Math.sin(dLng / 2)
        // Central angle in radians; atan2 stays stable when a is near 0 or 1.
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        // Scaled by r and divided by 1000 to return kilometres.
        return r * c / 1000
    }

    /** Rounds to 2 decimal places. */
    fun round(v: Double): Double = Math.round(v * 100) / 100.0
}
