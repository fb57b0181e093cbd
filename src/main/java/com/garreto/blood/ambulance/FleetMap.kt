/*
 * Shows an ambulance fleet as a list of car rows and, when any car is on the map and not off, an
 * osmdroid map with one marker per such car. FleetMapPage holds the loaded cars, the share flag,
 * the load error and a clock in remembered state. A coroutine reloads them every three minutes,
 * and the page picks a list-only, side-by-side or stacked layout. FleetRows draws the rows. OsmMap
 * hosts a single MapView through AndroidView, rebuilds its markers on each update, and detaches
 * the view when it leaves the composition.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.Marker
import java.util.concurrent.CancellationException

/**
 * Passing initial seeds the list and skips the first network load; shareOverride seeds the share
 * flag the same way.
 */
@Composable
fun FleetMapPage(go: (String) -> Unit, refresh: Int = 0, initial: List<FleetCar>? = null, shareOverride: Boolean? = null, live: Boolean = true) {
    var cars by remember { mutableStateOf(initial) }
    var shared by remember { mutableStateOf(shareOverride) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var retry by remember { mutableIntStateOf(0) }
    // Clock used for the rows' age text; bumped on every reload.
    var nowMs by remember { mutableStateOf(System.currentTimeMillis()) }
    // The effect restarts whenever refresh or retry changes, which cancels the running loop and
    // starts a new one.
    LaunchedEffect(refresh, retry) {
        // With seeded data and no reload asked for, the effect returns before the loop, so no
        // periodic reload runs until refresh or retry changes.
        if (initial != null && refresh == 0 && retry == 0) return@LaunchedEffect
        while (true) {
            // Real cancellation is rethrown so the loop stops. Timeouts subclass
            // CancellationException but count as ordinary failures and show as error text. On any
            // failure, cars keeps its last list.
            try { cars = FleetApi.load(); loadError = null } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; loadError = e.userText() }
            // A failed share lookup is silent and leaves the previous value.
            try { shared = AmbLocationApi.get().share } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
            nowMs = System.currentTimeMillis()
            // 180_000 ms is three minutes between reloads.
            delay(180_000)
        }
    }
    // Error line (tap to retry) and the car rows; shared by every layout.
    val listPart: @Composable () -> Unit = {
        loadError?.let { msg ->
            Text(msg, Modifier.clickable { retry++ }, color = MaterialTheme.colorScheme.error)
        }
        cars?.let { FleetRows(it, nowMs) }
    }
    // OsmMap force-unwraps lat and lng for every car in this list, so each car that passes this
    // filter must carry both.
    val placed = (cars ?: emptyList()).filter { it.placed && it.state != "off" }
    // For example, if every car is off or unplaced, placed is empty and no map is created.
    if (!live || placed.isEmpty()) {
        // Nothing to show on a map: list only.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("fleet_page"), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            listPart()
        }
        return
    }
    // On two panes the map takes the width left over beside a fixed 380 dp list.
    if (isTwoPane()) {
        Row(Modifier.fillMaxSize().testTag("fleet_page"), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            OsmMap(placed, Modifier.weight(1f).fillMaxHeight())
            Column(Modifier.width(380.dp).fillMaxHeight().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                listPart()
            }
        }
    } else {
        // On one pane the map gets 45% of the height and the scrolling list gets 55%.
        Column(Modifier.fillMaxSize().testTag("fleet_page"), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            OsmMap(placed, Modifier.fillMaxWidth().weight(0.45f))
            Column(Modifier.fillMaxWidth().weight(0.55f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                listPart()
            }
        }
    }
}

/**
 * Puts all cars in one card with a divider between rows but none before the first. The state label
 * turns the error colour only for "off". Test tags are keyed by ambulanceId.
 */
@Composable
fun FleetRows(cars: List<FleetCar>, now: Long) {
    val cs = MaterialTheme.colorScheme
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp)) {
            cars.forEachIndexed { i, car ->
                if (i > 0) HorizontalDivider()
                Column(Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("fleet_car_${car.ambulanceId}")) {
                    Row {
                        Text(car.label, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        Text(FleetText.state(car.state), color = if (car.state == "off") cs.error else cs.primary, style = MaterialTheme.typography.labelLarge)
                    }
                    Text(FleetText.line(car, now), Modifier.testTag("fleet_line_${car.ambulanceId}"), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/**
 * Expects a non-empty list of cars whose coordinates are set.
 */
@Composable
private fun OsmMap(cars: List<FleetCar>, modifier: Modifier) {
    val ctx = LocalContext.current
    var mapView by remember { mutableStateOf<MapView?>(null) }
    // One-time osmdroid setup.
    remember { OsmSetup.init(ctx.applicationContext) }
    // mapView is set inside the factory, so the dispose step detaches the view that was actually
    // created.
    DisposableEffect(Unit) { onDispose { mapView?.onDetach() } }
    Box(modifier.testTag("fleet_map"), contentAlignment = Alignment.TopStart) {
        // The factory runs once. Its zoom 7 and fixed centre hold only until the update block
        // moves the camera.
        AndroidView(factory = { c ->
            MapView(c).apply {
                setTileSource(TileSourceFactory.MAPNIK)
                setMultiTouchControls(true)
                minZoomLevel = 5.0
                maxZoomLevel = 18.0
                // Attribution line.
                overlays.add(CopyrightOverlay(c))
                controller.setZoom(7.0)
                controller.setCenter(GeoPoint(23.7, 90.4))
                // Resumed right after creation; the dispose effect's onDetach is its counterpart.
                onResume()
                mapView = this
            }
        }, modifier = Modifier.fillMaxSize(), update = { mv ->
            // The markers changed: drop the old Marker overlays and re-add.
            mv.overlays.removeAll { it is Marker }
            cars.forEach { car ->
                mv.overlays.add(Marker(mv).apply {
                    // A null coordinate throws here.
                    position = GeoPoint(car.lat!!, car.lng!!)
                    title = car.label
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                })
            }
            // Fit bounds only when multiple markers; single marker stays zoom 14 at centre.
            val pts = cars.map { GeoPoint(it.lat!!, it.lng!!) }
            mv.post {
                // With one car the map shows zoom 14 centred on it. The page never passes zero
                // cars, so an empty list leaves the camera unchanged.
                if (pts.size == 1) {
                    mv.controller.setZoom(14.0)
                    mv.controller.setCenter(pts[0])
                } else if (pts.size > 1) {
                    // With two or more cars the map fits a box around all of them. If fitting
                    // fails, the error is dropped and the camera stays where it was.
                    try { mv.zoomToBoundingBox(BoundingBox.fromGeoPointsSafe(pts), false) } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
                }
            }
            mv.invalidate()
        })
    }
}
