/*
 * Applies osmdroid's process-wide settings before any map is used; the done flag makes every later
 * call return at once.
 */
package com.garreto.blood.ambulance

import android.content.Context
import java.io.File
import org.osmdroid.config.Configuration

/** osmdroid 全域設定，只執行一次：UA 用 packageName，tile 快取放在 cacheDir/osmdroid。 */
object OsmSetup {
    @Volatile
    private var done = false

    fun init(context: Context) {
        if (done) return
        val cfg = Configuration.getInstance()
        cfg.userAgentValue = context.packageName
        cfg.osmdroidBasePath = File(context.cacheDir, "osmdroid")
        cfg.osmdroidTileCache = File(cfg.osmdroidBasePath, "tiles")
        // With a 30 MB cap and 25 MB trim target, a cache passing 30 MB is cut back to 25 MB.
        cfg.tileFileSystemCacheMaxBytes = 30L * 1024 * 1024   // 30 MB
        cfg.tileFileSystemCacheTrimBytes = 25L * 1024 * 1024
        done = true
    }
}
