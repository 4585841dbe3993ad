/*
 * Stores session replay settings in a private `SharedPreferences` file and exposes them through
 * four configuration interfaces. Each getter reads the file again on every access and supplies a
 * default when a key is unset. Each setter writes one key through an editor and commits it with
 * asynchronous `apply()`. `clearConfigs` wipes every key, so afterwards all getters return their
 * defaults.
 */
package com.dynatrace.android.sessionreplay.core.configuration

import android.content.Context
import android.content.SharedPreferences

import com.dynatrace.android.sessionreplay.core.utils.kilobytesToBytes
import com.dynatrace.android.sessionreplay.model.Millis
import com.dynatrace.android.sessionreplay.model.asMillis

internal class ConfigurationController(context: Context) :
    TenantConfiguration,
    AgentConfiguration,
    NetworkConfiguration,
    AppConfiguration {
    /**
     * `lazy` defers opening the preferences file until the first getter or setter runs, so
     * construction does no file access.
     */
    private val sharedPrefs: SharedPreferences by lazy { context.getSharedPreferences(SESSION_REPLAY_PREFS, Context.MODE_PRIVATE) }

    override val appId: String?
        get() = sharedPrefs.getString(APP_ID_KEY, null)

    override val serverUrl: String?
        get() = sharedPrefs.getString(SERVER_URL_KEY, null)

    /**
     * Defaults to 1 when no server id has been stored.
     */
    override val serverId: Int
        get() = sharedPrefs.getInt(SERVER_ID_KEY, 1)

    override val transmissionMode: TransmissionMode
        get() = sharedPrefs.getString(TRANSMISSION_MODE_KEY, null)?.let {
            TransmissionMode.valueOf(it)
        } ?: TransmissionMode.ALWAYS

    override val maxBeaconSizeInBytes: Int
        get() = sharedPrefs.getInt(MAX_BEACON_SIZE_IN_BYTES, DEFAULT_MAX_BEACON_SIZE)

    override val dataProtocolVersion: Int
        get() = sharedPrefs.getInt(DATA_PROTOCOL_VERSION, DEFAULT_DATA_PROTOCOL_VERSION)

    override val isCertificateValidationEnabled: Boolean
        get() = sharedPrefs.getBoolean(CERTIFICATE_VALIDATION_KEY, true)

    override val selfMonitoringFlags: Int
        get() = sharedPrefs.getInt(SELFMONITORING_KEY, 0)

    override val isPixelCopyEnabled: Boolean
        get() = sharedPrefs.getBoolean(PIXEL_COPY_ENABLED, false)

    /**
     * This value is never read from preferences; it always returns the fixed 600000 ms, which is
     * 10 minutes.
     */
    override val shortRetentionTime: Millis
        get() = asMillis(SHORT_RETENTION_TIME_IN_MILLIS)

    override val longRetentionTime: Millis
        get() = asMillis(sharedPrefs.getLong(LONG_RETENTION_TIME_KEY, Long.MAX_VALUE))

    fun setAppId(appId: String) {
        sharedPrefs.edit().apply {
            putString(APP_ID_KEY, appId)
            // Inside the `apply {}` scope the receiver is the editor, so this call is
            // `Editor.apply()`: the in-memory value changes at once, and the disk write happens in
            // the background.
            apply()
        }
    }

    fun setServerUrl(serverUrl: String) {
        sharedPrefs.edit().apply {
            putString(SERVER_URL_KEY, serverUrl)
            apply()
        }
    }

    fun setServerId(serverId: Int) {
        sharedPrefs.edit().apply {
            putInt(SERVER_ID_KEY, serverId)
            apply()
        }
    }

    fun setTransmissionMode(transmissionMode: TransmissionMode) {
        sharedPrefs.edit().apply {
            // Only the enum name is stored, which is the form the `transmissionMode` getter parses
            // back with `valueOf`.
            putString(TRANSMISSION_MODE_KEY, transmissionMode.name)
            apply()
        }
    }

    fun setMaxBeaconSizeInBytes(maxBeaconSizeInBytes: Int) {
        sharedPrefs.edit().apply {
            putInt(MAX_BEACON_SIZE_IN_BYTES, maxBeaconSizeInBytes)
            apply()
        }
    }

    fun setDataProtocolVersion(dataProtocolVersion: Int) {
        sharedPrefs.edit().apply {
            putInt(DATA_PROTOCOL_VERSION, dataProtocolVersion)
            apply()
        }
    }

    fun setCertificateValidation(validate: Boolean) {
        sharedPrefs.edit().apply {
            putBoolean(CERTIFICATE_VALIDATION_KEY, validate)
            apply()
        }
    }

    fun setSelfMonitoring(selfMonitoring: Int) {
        sharedPrefs.edit().apply {
            putInt(SELFMONITORING_KEY, selfMonitoring)
            apply()
        }
    }

    fun setPixelCopyEnabled(pixelCopyEnabled: Boolean) {
        sharedPrefs.edit().apply {
            putBoolean(PIXEL_COPY_ENABLED, pixelCopyEnabled)
            apply()
        }
    }

    fun setLongRetentionTime(retentionTimeInMillis: Millis) {
        sharedPrefs.edit()
            .apply {
                // Only the raw long inside `Millis` is persisted; the getter rewraps it with
                // `asMillis`.
                putLong(LONG_RETENTION_TIME_KEY, retentionTimeInMillis.value)
                apply()
            }
    }

    fun clearConfigs() {
        sharedPrefs.edit().apply {
            // This removes every key in the file, so `appId` and `serverUrl` read as null again
            // and all other values fall back to their defaults.
            clear()
            apply()
        }
    }

    internal companion object {
        private const val SESSION_REPLAY_PREFS = "session_replay_preferences"
        private const val APP_ID_KEY = "app_id"
        private const val SERVER_URL_KEY = "server_url"
        private const val SERVER_ID_KEY = "server_id"
        private const val TRANSMISSION_MODE_KEY = "transmission_mode"
        private const val MAX_BEACON_SIZE_IN_BYTES = "max_beacon_size"
        private const val DATA_PROTOCOL_VERSION = "protocol_version"
        private const val CERTIFICATE_VALIDATION_KEY = "certificate_validation"
        private const val SELFMONITORING_KEY = "selfmonitoring"
        private const val LONG_RETENTION_TIME_KEY = "long_retention_time"
        private const val PIXEL_COPY_ENABLED = "pixelCopy"
        const val DEFAULT_DATA_PROTOCOL_VERSION = 1
        /**
         * Not `const`, because the value is computed by a function call when the companion object
         * is initialised.
         */
        val DEFAULT_MAX_BEACON_SIZE = kilobytesToBytes(150)
        // Fixed default at 10 minutes
        private const val SHORT_RETENTION_TIME_IN_MILLIS = 600000L
    }
}
