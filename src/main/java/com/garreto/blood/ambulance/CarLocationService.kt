package com.garreto.blood.ambulance

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.garreto.blood.MainActivity
import com.garreto.blood.R
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.net.LoginRequired
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.security.IntentAuth
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** runCatching that still lets coroutine cancellation through */
private inline fun <T> attempt(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        // TimeoutCancellationException is itself a CancellationException, so it is singled out: a
        // timeout becomes an ordinary failure, while any other cancellation is rethrown so the
        // scope can still be cancelled.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }

/**
 * The car's live position: the ambulance's own position, refreshed every few minutes until
 * the driver goes off duty. A foreground service so that location updates keep arriving
 * while the app is in the background.
 */
class CarLocationService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var cars: List<String> = emptyList()
    private var everyMs = 180_000L

    /** caption the notification was last promoted with */
    private var label: String = ""
    private var lastSent: Long = 0

    @SuppressLint("MissingPermission")
    private fun listen() {
        // onStartCommand can run again while updates are registered; registering twice is avoided.
        if (listening) return
        val client = LocationServices.getFusedLocationProviderClient(this)
        listening = attempt {
            // The platform may batch fixes up to twice the interval apart and deliver them no
            // faster than half of it.
            client.requestLocationUpdates(
                LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, everyMs)
                    .setMinUpdateIntervalMillis(everyMs / 2)
                    .setMaxUpdateDelayMillis(everyMs * 2)
                    .build(),
                callback,
                Looper.getMainLooper(),
            )
        }.isSuccess
        // Without location updates the service has nothing to do.
        if (!listening) { quit(); return }
        attempt {
            // A one-off fix so the first ping doesn't wait a whole interval. A null location is
            // ignored.
            client.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null)
                .addOnSuccessListener { it?.let { location -> send(location) } }
        }
    }

    /**
     * Promotes to a foreground service with the location type where the platform has one.
     * Pre-Q has no type — the one-arg call is used there.
     */
    private fun promote(locLabel: String): Boolean {
        label = locLabel
        ensureChannel(this)
        // Before API 29 there is no service type, so 0 is passed there.
        val type = if (Build.VERSION.SDK_INT >= 29) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0
        return attempt {
            val n = Companion.notification(this, locLabel)
            when {
                Build.VERSION.SDK_INT >= 34 -> startForeground(NOTIFICATION_ID, n, type)
                Build.VERSION.SDK_INT >= 29 -> startForeground(NOTIFICATION_ID, n, type)
                else -> startForeground(NOTIFICATION_ID, n)
            }
        }.isSuccess
    }

    private var listening = false

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // A batched result can hold several fixes; only the newest is sent.
            result.locations.lastOrNull()?.let(::send)
        }
    }

    private fun send(location: Location) {
        // notifications may have been turned off while the service is running:
        // stop instead of keeping a foreground service without a visible notification
        if (!canShow(this)) { quit(); return }
        // throttle: a fix can arrive sooner than the interval (getCurrentLocation + requestLocationUpdates)
        val now = SystemClock.elapsedRealtime()
        // Skip fixes that arrive too soon. With everyMs = 180 000 the gap must reach 165 000 ms;
        // at the 60 s minimum it must reach 45 000 ms. The 15 s slack keeps a slightly early
        // periodic fix from being dropped. The first fix always passes because lastSent is 0.
        if (lastSent != 0L && now - lastSent < everyMs - 15_000) return
        lastSent = now
        // Snapshot the roster so the loop pings the cars as they were when this fix arrived.
        val fixCars = cars
        scope.launch {
            var remaining = fixCars
            for (car in fixCars) {
                val result = attempt {
                    AmbLocationApi.ping(car, location.latitude, location.longitude,
                        if (location.hasAccuracy()) location.accuracy else null)
                }
                result.onSuccess { body ->
                    when {
                        // the whole roster is off duty: stop, don't just drop this car
                        CarLocation.stopsAll(body) -> remaining = emptyList()
                        else -> {
                            remaining = CarLocation.afterPing(remaining, car, body)
                            // a car dropped by the server is remembered as refused
                            if (car !in remaining) CarLocation.markRefused(car)
                        }
                    }
                }
                // Errors other than those below, such as network failures or other statuses, keep
                // the car, so it is pinged again on the next fix.
                result.onFailure { e ->
                    when {
                        e is LoginRequired -> remaining = emptyList()
                        // authorization rejected for the whole app — every ping will fail, stop now
                        e is ServerError && e.status == 401 -> remaining = emptyList()
                        // Only this car is dropped and remembered as refused; the rest of the
                        // roster keeps being pinged.
                        e is ServerError && (e.status == 404 || e.status == 403) ->
                            { remaining = remaining - car; CarLocation.markRefused(car) }
                    }
                }
                // Once nothing is left, no further pings are sent for this fix.
                if (remaining.isEmpty()) break
            }
            withContext(Dispatchers.Main) {
                // A roster that was replaced meanwhile by a new start is kept as it is.
                if (cars === fixCars) {
                    cars = remaining
                    if (remaining.isEmpty()) quit()
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppPrefs.init(this)  // the service can start before any Activity ever did
        // A null intent yields an empty list, which ends the service below.
        val newCars = intent?.getStringArrayExtra(EXTRA_CARS)?.filter { it.isNotBlank() }.orEmpty()
        // Checked before promote, so no notification is posted for a start that cannot track.
        if (newCars.isEmpty() || !LocationHelper.hasPermission(this)) { quit(); return START_NOT_STICKY }
        if (!promote(intent?.getStringExtra(EXTRA_LABEL).orEmpty())) { quit(); return START_NOT_STICKY }
        cars = newCars
        // The extra is in seconds and is clamped to 60..900 before being turned into milliseconds,
        // e.g. 30 → 60 000 and 2000 → 900 000.
        everyMs = (intent?.getIntExtra(EXTRA_EVERY, 180) ?: 180).coerceIn(60, 15 * 60) * 1000L
        listen()
        return START_NOT_STICKY
    }

    private fun quit() {
        attempt { stopForeground(STOP_FOREGROUND_REMOVE) }
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Only unregister a callback that was registered.
        if (listening) attempt { LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback) }
        listening = false
        scope.cancel()
        // Clearing the flag lets the next start() launch the service again.
        running = false
        super.onDestroy()
    }

    companion object {
        const val CHANNEL = "car_location"
        const val NOTIFICATION_ID = 73_101

        private const val EXTRA_CARS = "cars"
        private const val EXTRA_LABEL = "label"
        private const val EXTRA_EVERY = "every"

        /**
         * Whether the service was started and for which cars. A service already started
         * for the same cars is not restarted.
         */
        @Volatile private var running = false
        @Volatile private var lastCars: List<String> = emptyList()

        fun start(context: Context, cars: List<String>, label: String, every: Int) {
            if (cars.isEmpty() || !LocationHelper.hasPermission(context) || !canShow(context)) {
                stop(context); return
            }
            // already started for these cars
            if (running && cars == lastCars) return
            lastCars = cars
            val intent = Intent(context, CarLocationService::class.java)
                .putExtra(EXTRA_CARS, cars.toTypedArray())
                .putExtra(EXTRA_LABEL, label)
                .putExtra(EXTRA_EVERY, every)
            // running is only set when the start call did not throw.
            running = attempt { ContextCompat.startForegroundService(context, intent) }.isSuccess
        }

        fun stop(context: Context) {
            // Cleared even when not running, so a later start() or offDuty() compares against no
            // cars.
            lastCars = emptyList()
            if (!running) return
            running = false
            attempt { context.stopService(Intent(context, CarLocationService::class.java)) }
        }

        /** a car went off duty — stop only if it was the only car being tracked */
        fun offDuty(context: Context, car: String) {
            // With several cars, one going off duty leaves the others tracked.
            if (lastCars == listOf(car)) stop(context)
        }

        /**
         * Whether the ongoing notification can be seen: notifications are enabled and the
         * channel is not blocked.
         */
        fun canShow(context: Context): Boolean {
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
            if (Build.VERSION.SDK_INT >= 26) {
                val ch = context.getSystemService(NotificationManager::class.java)
                    ?.getNotificationChannel(CHANNEL)
                // A channel that has not been created yet counts as showable.
                if (ch != null && ch.importance == NotificationManager.IMPORTANCE_NONE) return false
            }
            return true
        }

        fun ensureChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= 26) {
                val manager = context.getSystemService(NotificationManager::class.java) ?: return
                attempt {
                    // If the channel already exists, the user's importance setting is kept.
                    val channel = NotificationChannel(CHANNEL, LocText.channel(), NotificationManager.IMPORTANCE_LOW)
                    channel.setShowBadge(false)
                    manager.createNotificationChannel(channel)
                }
            }
        }

        fun notification(context: Context, car: String): Notification {
            // opens the ambulance location screen
            val open = Intent(context, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("type", "services").putExtra("kind", "ambulance").putExtra("sub", "location")
                .also { i -> lastCars.firstOrNull()?.let { i.putExtra("ambulanceId", it) } }
            IntentAuth.stamp(context, open)
            // A fixed request code with FLAG_UPDATE_CURRENT makes each new notification replace
            // the extras of the earlier PendingIntent.
            val tap = PendingIntent.getActivity(
                context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            return NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_ambulance)
                .setContentTitle(LocText.ongoingTitle())
                .setContentText(LocText.ongoingText(car))
                .setOngoing(true)
                .setSilent(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(tap)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .build()
        }
    }
}
