package com.garreto.blood

import android.app.Application
import com.garreto.blood.rx.rxModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/**
 * Starts Koin for the app with the modules whose view models the screens take through
 * `koinViewModel()` (rx's photo orders). Started once per process: a second application object
 * (Robolectric makes one for each test) finds it running and leaves it as it is.
 */
fun startAppKoin(app: Application) {
    if (GlobalContext.getOrNull() == null) startKoin {
        androidContext(app)
        modules(rxModule)
    }
}
