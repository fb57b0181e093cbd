package com.garreto.blood;

import android.app.Application;
import android.util.Log;

import com.garreto.blood.core.Measure;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.TimeoutCancellationException;

/**
 * Application entry point.
 *
 * Each init is wrapped in try/catch so a failure there never crashes
 * the app at launch; only a coroutine cancellation is passed on.
 */
public final class LifoloApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            SentrySetup.INSTANCE.init(this);
        } catch (Throwable t) {
            // TimeoutCancellationException extends CancellationException, so it is excluded here
            // and logged as an ordinary init failure; only other cancellations are rethrown.
            if (t instanceof CancellationException && !(t instanceof TimeoutCancellationException)) {
                throw t;
            }
            Log.w("BloodApp", "sentry init failed", t);
        }
        // A separate try block means a Sentry init failure never skips Measure init.
        try {
            Measure.INSTANCE.init(this);
        } catch (Throwable t) {
            if (t instanceof CancellationException && !(t instanceof TimeoutCancellationException)) {
                throw t;
            }
            Log.w("BloodApp", "measure init failed", t);
        }
        // Koin hands the screens their koinViewModel() view models.
        AppKoinKt.startAppKoin(this);
    }
}
