package com.garreto.blood.calls

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Foreground-сервис активного звонка: держит нотификацию, пока звонок использует
 * микрофон/камеру, и останавливается, когда медиа больше не нужны.
 */
class CallService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var watch: Job? = null
    /**
     * -1 never equals a computed t (0 or a combination of type flags), so the first promote always
     * calls startForeground.
     */
    private var types = -1

    private fun granted(p: String): Boolean =
        ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED

    // Возвращает, удалось ли перевести сервис в foreground.
    private fun promote(s: CallState): Boolean {
        if (!granted(Manifest.permission.RECORD_AUDIO)) return false
        var t = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            s.camOn && granted(Manifest.permission.CAMERA)
        ) t = t or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
        val notif = CallNotifications.ongoing(this, s)
        return try {
            // Тип сменился — заново startForeground, иначе только обновляем нотификацию.
            if (t != types) {
                // A camera toggle changes t, so startForeground runs again with the new types. The
                // same notification id is reused.
                ServiceCompat.startForeground(this, 73002, notif, t)
                types = t
            } else {
                NotificationManagerCompat.from(this).notify(73002, notif)
            }
            true
        } catch (e: Throwable) {
            // Нет прав или старт FGS запрещён — сообщаем неудачей.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
    }

    // Запуск через startForegroundService требует startForeground до остановки.
    private fun quit(s: CallState) {
        try {
            ServiceCompat.startForeground(this, 73002, CallNotifications.ongoing(this, s), 0)
            stopForeground(STOP_FOREGROUND_REMOVE)
            types = -1
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        CallManager.init(this)
        val s = CallManager.state.value
        // Звонок без медиа — сервис не нужен.
        if (!s.usesMedia) { quit(s); return START_NOT_STICKY }

        // Не удалось поднять foreground — останавливаемся.
        if (!promote(s)) { quit(s); return START_NOT_STICKY }

        // onStartCommand can run repeatedly. Only one state collector is ever started.
        if (watch == null) {
            watch = scope.launch {
                CallManager.state.collect { st ->
                    if (!st.usesMedia) { stopForeground(STOP_FOREGROUND_REMOVE); stopSelf() } else promote(st)
                }
            }
        }
        // START_NOT_STICKY: после убийства процесса сервис сам не перезапускается.
        return START_NOT_STICKY
    }

    override fun onBind(i: Intent?): IBinder? = null
    override fun onDestroy() { watch?.cancel(); running = false; super.onDestroy() }

    companion object {
        // Поднят ли сервис: ставится после успешного старта, сбрасывается в stop и onDestroy.
        @Volatile private var running = false

        /** Поднимает сервис, только если он ещё не поднят и есть доступ к микрофону.
         *  Остановка — отдельно, см. [stop]. */
        fun sync(context: Context) {
            // running becomes true once the start request succeeds, even if onStartCommand then
            // stops itself. onDestroy clears it so a later sync can start again.
            if (running) return
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
            ) return
            // Старт FGS может бросить исключение (например, из фона) — тогда running остаётся false.
            running = try {
                ContextCompat.startForegroundService(
                    context, Intent(context, CallService::class.java)
                )
                true
            } catch (e: Throwable) {
                // Cancellation is rethrown rather than reported as a failed start. A timeout
                // counts as an ordinary failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                false
            }
        }

        /** Останавливает сервис, если он был поднят. */
        fun stop(context: Context) {
            if (!running) return
            // Cleared before stopService, so even a failed stop doesn't block the next sync.
            running = false
            try {
                context.stopService(Intent(context, CallService::class.java))
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }
}
