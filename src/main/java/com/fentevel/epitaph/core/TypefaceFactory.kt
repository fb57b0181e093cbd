/*
 * Combines several factory roles in one open class whose integer classId chooses what zza returns.
 * It resolves Android typefaces from a family name, weight and style, falling back to default
 * typefaces; builds horizontal gradients; turns a profile JSON response into the current profile;
 * lazily creates the shared access token manager; builds framework SQLite helpers from a
 * configuration; and forwards version queries to DynamiteModule. createNamed calls
 * createAndroidTypeface both to try a weight-suffixed family and to detect when the system
 * returned a default instead.
 */
package com.fentevel.epitaph.core

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradient
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.text.font.PlatformTypefaces
import androidx.core.text.PrecomputedTextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import androidx.work.WorkContinuation
import com.facebook.AccessTokenCache
import com.facebook.AccessTokenManager
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.facebook.ProfileManager
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.gms.common.api.internal.zabk
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.gms.internal.measurement.zzng
import com.google.android.gms.internal.measurement.zznm
import com.google.android.gms.internal.measurement.zznr
import com.google.android.gms.internal.measurement.zzod
import com.google.android.gms.internal.measurement.zzph
import com.google.android.gms.internal.measurement.zzpn
import com.google.android.gms.internal.measurement.zzpt
import com.google.android.gms.measurement.internal.zzai
import com.google.android.gms.measurement.internal.zzfx
import java.util.concurrent.Executors
import kotlin.ExceptionsKt
import kotlin.math.MathKt
import org.json.JSONObject

open class TypefaceFactory(_classId: Int) : PlatformTypefaces, SupportSQLiteOpenHelper.Factory, Factory<Any>,
    DynamiteModule.VersionPolicy.IVersions, zzai, zzfx {
    val classId: Int

    init {
        classId = _classId
    }

    /**
     * Double-checked initialization: the unlocked read returns an existing manager quickly, and
     * the second read inside the class lock keeps two threads that both saw null from each
     * creating and storing a manager.
     */
    fun getInstance(): AccessTokenManager {
        val manager: AccessTokenManager? = AccessTokenManager.instanceField
        if (manager != null) {
            return manager
        }
        return synchronized(AccessTokenManager::class.java) {
            var current: AccessTokenManager? = AccessTokenManager.instanceField
            if (current == null) {
                val broadcastManager = LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext())
                val cache = AccessTokenCache(0)
                val created = AccessTokenManager(broadcastManager, cache)
                AccessTokenManager.instanceField = created
                current = created
            }
            current
        }
    }

    companion object {
        @JvmStatic
        fun createAndroidTypeface(_fontFamilyName: String?, _weight: FontWeight, _style: Int): Typeface {
            // A plain request (style 0, Normal weight, no family name) returns the shared
            // Typeface.DEFAULT directly; otherwise the style bits are computed from style and
            // weight together.
            if (_style == 0 && _weight == FontWeight.Normal && (_fontFamilyName == null || _fontFamilyName.length == 0)) {
                return Typeface.DEFAULT
            }
            val typefaceStyle = MathKt.getAndroidTypefaceStyle_FO1MlWM(_style, _weight)
            // A non-empty family is looked up by name; Android's Typeface.create returns a default
            // typeface for an unknown name, which createNamed compares against.
            if (_fontFamilyName != null && _fontFamilyName.length != 0) {
                return Typeface.create(_fontFamilyName, typefaceStyle)
            }
            return Typeface.defaultFromStyle(typefaceStyle)
        }

        @JvmStatic
        fun horizontalGradient(_colors: List<Color>, _startX: Float, _endX: Float): LinearGradient {
            // Both points lie on y = 0, so the gradient runs along the x axis from startX to endX.
            val localStartX = ExceptionsKt.Offset(_startX, 0.0f)
            val localEndX = ExceptionsKt.Offset(_endX, 0.0f)
            return LinearGradient(_colors, localStartX, localEndX)
        }

        @JvmStatic
        fun onSuccess(jsonObject: JSONObject?) {
            // org.json's optString returns an empty string for a missing key, so the warning path
            // is taken only when jsonObject is null.
            val id: String? = if (jsonObject != null) jsonObject.optString("id") else null
            if (id == null) {
                Log.w("Profile", "No user ID returned on Me request")
                return
            }
            val link = jsonObject!!.optString("link")
            // The other fields also use optString, so missing names become empty strings and a
            // missing link parses to an empty Uri; only the picture is left null when absent.
            val pictureUri = WorkContinuation.optStringOrNull("profile_picture", jsonObject)
            val profile = Profile(
                id, jsonObject.optString("first_name"), jsonObject.optString("middle_name"),
                jsonObject.optString("last_name"), jsonObject.optString("name"), Uri.parse(link),
                if (pictureUri != null) Uri.parse(pictureUri) else null
            )
            ProfileManager.getInstance().setCurrentProfile(profile, true)
        }
    }

    /**
     * Copies each configuration field into a new helper; every call returns a separate helper
     * instance.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelper(
            configuration.context, configuration.name, configuration.callback,
            configuration.useNoBackupDirectory, configuration.allowDataLossOnRecovery
        )
    }

    public override fun createDefault(style: Int, weight: FontWeight): Typeface {
        return createAndroidTypeface(null, weight, style)
    }

    public override fun createNamed(family: GenericFontFamily, weight: FontWeight, style: Int): Typeface {
        var name = family.name
        // Integer division buckets the weight: 100 gives 1 and "-thin", 300 gives 3 and "-light",
        // 500 gives "-medium", 800 to 1000 give 8 to 10 and "-black", while 400, 600, 700 and 1100
        // or more keep the bare family name.
        val weightClass = weight.weight / 100
        if (weightClass >= 0 && weightClass < 2) {
            name = name + "-thin"
        } else if (2 <= weightClass && weightClass < 4) {
            name = name + "-light"
        } else if (weightClass != 4) {
            if (weightClass == 5) {
                name = name + "-medium"
            } else if ((6 > weightClass || weightClass >= 8) && 8 <= weightClass && weightClass < 11) {
                name = name + "-black"
            }
        }
        var typeface: Typeface? = null
        if (name.length != 0) {
            val candidate = createAndroidTypeface(name, weight, style)
            // Only keep the suffixed family when the system actually resolved a distinct typeface.
            if (candidate != Typeface.create(Typeface.DEFAULT, MathKt.getAndroidTypefaceStyle_FO1MlWM(style, weight))
                && candidate != createAndroidTypeface(null, weight, style)
            ) {
                typeface = candidate
            }
        }
        // When the suffixed candidate was rejected, the unsuffixed family is used, so a failed
        // "sans-serif-thin" lookup becomes "sans-serif" with the same weight and style.
        if (typeface == null) {
            return createAndroidTypeface(family.name, weight, style)
        }
        return typeface
    }

    fun isPrecomputedText(text: CharSequence?): Boolean {
        // Null or any ordinary CharSequence gives false; only PrecomputedTextCompat instances
        // count.
        return text is PrecomputedTextCompat
    }

    /**
     * Each call builds a new single-thread executor, so returned objects never share one.
     */
    public override fun get(): Any {
        return zabk(Executors.newSingleThreadExecutor(), 2)
    }

    /**
     * Delegates to DynamiteModule's local version lookup for the named module.
     */
    public override fun zza(context: Context, showICU: String): Int {
        return DynamiteModule.getLocalVersion(context, showICU)
    }

    /**
     * Ignores both arguments and always returns null.
     */
    public override fun zza(name: String?, context: String?): String? {
        return null
    }

    public override fun zzb(context: Context, name: String, local: Boolean): Int {
        return DynamiteModule.zza(context, name, local)
    }

    public override fun zza(): Any {
        // Ids 13 through 28 each map to one static call, some converted with toInt; any other id
        // takes the else branch.
        return when (classId) {
            13 -> zzpn.zze()
            14 -> zzpn.zzl()
            15 -> zzpt.zzb()
            16 -> zzod.zza()
            17 -> zznr.zzb()
            18 -> zznm.zzb()
            19 -> zzng.zzak().toInt()
            20 -> zzng.zzaq()
            21 -> zzng.zzad()
            22 -> zzng.zzac()
            23 -> zzng.zzao().toInt()
            24 -> zzph.zzf()
            25 -> zznm.zze()
            26 -> zzng.zzj().toInt()
            27 -> zzng.zzaa()
            28 -> zzng.zzay()
            else -> zzng.zzbc()
        }
    }
}
