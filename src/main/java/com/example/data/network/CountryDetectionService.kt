/*
 * Resolves the device's country into a DetectedCountry carrying a flag emoji, a dial code and an
 * India flag, trying four sources in order: two IP-geolocation HTTP lookups, the SIM or network
 * ISO code from TelephonyManager, and finally the time zone and default locale. The first source
 * that yields a usable code wins, and its result is stored in cachedCountry, so later calls skip
 * all lookups. Every path builds its flag with countryCodeToFlagEmoji. Every path except a primary
 * response that carries a calling code takes its dial code from getDialCodeForCountry.
 * isPhoneOrCountryIndia combines a typed phone number with a detection result to decide whether
 * the user counts as Indian.
 */
package com.example.data.network

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Country detection utility with multiple fallbacks:
 * 1. Primary REST IP: https://ipapi.co/json/ (returns country, city, state)
 * 2. Secondary REST IP: http://ip-api.com/json/
 * 3. Offline Telephony/SIM/Network ISO tracker
 * 4. TimeZone/Locale Fallback
 */
object CountryDetectionService {

    private const val TAG = "CountryDetect"

    // Common countries with their flags and dial codes
    val KNOWN_COUNTRIES = listOf(
        DetectedCountry("IN", "India", "🇮🇳", "+91", true),
        DetectedCountry("US", "United States", "🇺🇸", "+1", false),
        DetectedCountry("GB", "United Kingdom", "🇬🇧", "+44", false),
        DetectedCountry("AE", "United Arab Emirates", "🇦🇪", "+971", false),
        DetectedCountry("SA", "Saudi Arabia", "🇸🇦", "+966", false),
        DetectedCountry("CA", "Canada", "🇨🇦", "+1", false),
        DetectedCountry("AU", "Australia", "🇦🇺", "+61", false),
        DetectedCountry("SG", "Singapore", "🇸🇬", "+65", false),
        DetectedCountry("DE", "Germany", "🇩🇪", "+49", false),
        DetectedCountry("FR", "France", "🇫🇷", "+33", false),
        DetectedCountry("IT", "Italy", "🇮🇹", "+39", false),
        DetectedCountry("MY", "Malaysia", "🇲🇾", "+60", false),
        DetectedCountry("NP", "Nepal", "🇳🇵", "+977", false),
        DetectedCountry("BD", "Bangladesh", "🇧🇩", "+880", false),
        DetectedCountry("PK", "Pakistan", "🇵🇰", "+92", false),
        DetectedCountry("LK", "Sri Lanka", "🇱🇰", "+94", false),
        DetectedCountry("KW", "Kuwait", "🇰🇼", "+965", false),
        DetectedCountry("QA", "Qatar", "🇶🇦", "+974", false),
        DetectedCountry("OM", "Oman", "🇴🇲", "+968", false),
        DetectedCountry("BH", "Bahrain", "🇧🇭", "+973", false),
        DetectedCountry("ZA", "South Africa", "🇿🇦", "+27", false),
        DetectedCountry("JP", "Japan", "🇯🇵", "+81", false),
        DetectedCountry("RU", "Russia", "🇷🇺", "+7", false),
        DetectedCountry("BR", "Brazil", "🇧🇷", "+55", false),
        DetectedCountry("NG", "Nigeria", "🇳🇬", "+234", false),
        DetectedCountry("PH", "Philippines", "🇵🇭", "+63", false)
    )

    /**
     * Null until the first detectCountry call completes, then set to a non-null result by
     * whichever branch succeeded; nothing here clears it, so every later call returns that same
     * value even if the network or SIM changes.
     */
    private var cachedCountry: DetectedCountry? = null

    /**
     * Detects country dynamically using multiple backup lookups.
     * The first result is cached and returned on later calls.
     */
    suspend fun detectCountry(context: Context? = null): DetectedCountry = withContext(Dispatchers.IO) {
        // Served from the cache before any I/O; the whole body runs on the IO dispatcher because
        // HttpURLConnection blocks the calling thread.
        cachedCountry?.let { return@withContext it }

        // 1. Try Primary REST API (ipapi.co)
        try {
            val url = URL("https://ipapi.co/json/")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // Connect and read each allow 3000 ms, so one unreachable service can delay the
            // fallthrough by about six seconds.
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.setRequestProperty("User-Agent", "ExampleClient-Android/1.0")

            // Reading responseCode sends the request; timeouts, missing network or malformed JSON
            // throw into the catch below, which logs and moves on to the next source.
            val responseCode = conn.responseCode
            if (responseCode in 200..299) {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)
                // Uppercased so comparisons with "IN" and lookups in the dial code table match
                // regardless of the case the service returns.
                val countryCode = json.optString("country_code", "").uppercase()
                val countryName = json.optString("country_name", "")
                val dialCode = json.optString("country_calling_code", "")
                // The null fallback leaves city and state null when the keys are absent, unlike
                // the country fields, which default to empty strings.
                val city = json.optString("city", null)
                val state = json.optString("region", null)

                // A blank code produces no result and falls through to the secondary lookup.
                if (countryCode.isNotBlank()) {
                    val isInd = countryCode == "IN"
                    val flag = countryCodeToFlagEmoji(countryCode)
                    // The service's calling code is preferred and normalised to a leading plus,
                    // e.g. "91" becomes "+91"; only when it is blank is the local table used.
                    val calculatedDial = if (dialCode.isBlank()) {
                        getDialCodeForCountry(countryCode)
                    } else if (dialCode.startsWith("+")) dialCode else "+$dialCode"

                    val result = DetectedCountry(
                        countryCode = countryCode,
                        countryName = countryName.ifBlank { countryCode },
                        flagEmoji = flag,
                        dialCode = calculatedDial,
                        isIndia = isInd,
                        city = city,
                        state = state
                    )
                    cachedCountry = result
                    Log.d(TAG, "Detected country via IP: $result")
                    return@withContext result
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "IP detection failed: ${e.message}")
        }

        // 2. Try secondary IP endpoint (ip-api.com)
        try {
            // The fields parameter limits the response to these keys, including status, which is
            // checked before any data is trusted.
            val urlBackup = URL("http://ip-api.com/json/?fields=status,country,countryCode,city,regionName")
            val connB = urlBackup.openConnection() as HttpURLConnection
            connB.requestMethod = "GET"
            connB.connectTimeout = 3000
            connB.readTimeout = 3000

            val responseCodeB = connB.responseCode
            if (responseCodeB in 200..299) {
                val bodyB = connB.inputStream.bufferedReader().use { it.readText() }
                val jsonB = JSONObject(bodyB)
                // A 2xx response is not enough here: anything other than "success" in status falls
                // through to the telephony check.
                if (jsonB.optString("status") == "success") {
                    val countryCodeB = jsonB.optString("countryCode", "").uppercase()
                    val countryNameB = jsonB.optString("country", "")
                    val cityB = jsonB.optString("city", null)
                    val stateB = jsonB.optString("regionName", null)

                    if (countryCodeB.isNotBlank()) {
                        val isIndB = countryCodeB == "IN"
                        val flagB = countryCodeToFlagEmoji(countryCodeB)
                        // This response carries no calling code, so the table is used; codes it
                        // does not list get "+1".
                        val dialB = getDialCodeForCountry(countryCodeB)
                        val resultB = DetectedCountry(
                            countryCode = countryCodeB,
                            countryName = countryNameB.ifBlank { countryCodeB },
                            flagEmoji = flagB,
                            dialCode = dialB,
                            isIndia = isIndB,
                            city = cityB,
                            state = stateB
                        )
                        cachedCountry = resultB
                        Log.d(TAG, "Detected country via ip-api: $resultB")
                        return@withContext resultB
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Secondary IP detection failed: ${e.message}")
        }

        // 3. Try local Telephony ISO checks (SIM card, Network)
        if (context != null) {
            // Runs only when a Context was passed; with the default null argument detection goes
            // straight from the IP lookups to the time zone fallback.
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val isoSim = telephonyManager?.simCountryIso?.uppercase()
                val isoNet = telephonyManager?.networkCountryIso?.uppercase()

                // The SIM country is preferred over the registered network's country; either is
                // used only if non-blank.
                val bestIso = when {
                    !isoSim.isNullOrBlank() -> isoSim
                    !isoNet.isNullOrBlank() -> isoNet
                    else -> null
                }

                // Only two-letter ISO codes are accepted, matching what the flag helper can
                // convert.
                if (bestIso != null && bestIso.length == 2) {
                    val isInd = bestIso == "IN"
                    val flag = countryCodeToFlagEmoji(bestIso)
                    val dial = getDialCodeForCountry(bestIso)
                    // The name comes from the platform locale data in the device's default
                    // language, falling back to the bare code; this result has no city or state.
                    val nameDisplay = Locale("", bestIso).displayCountry.ifBlank { bestIso }

                    val telephonyResult = DetectedCountry(
                        countryCode = bestIso,
                        countryName = nameDisplay,
                        flagEmoji = flag,
                        dialCode = dial,
                        isIndia = isInd
                    )
                    cachedCountry = telephonyResult
                    return@withContext telephonyResult
                }
            } catch (e: Exception) {
                Log.w(TAG, "Telephony country check failed: ${e.message}")
            }
        }

        // 4. Fallback to device time zone and default Locale Country
        val tz = TimeZone.getDefault().id
        val defLocaleCode = Locale.getDefault().country.uppercase()
        // A time zone id such as "Asia/Kolkata", or the older "Calcutta" spelling, or a default
        // locale country of IN selects India even when the locale says otherwise.
        val isIndTz = tz.contains("Kolkata", ignoreCase = true) ||
                tz.contains("Calcutta", ignoreCase = true) ||
                defLocaleCode == "IN"
        // An empty or malformed locale country falls back to "US"; this step always yields a code,
        // so lookup failures never prevent a result.
        val fallbackCode = if (isIndTz) "IN" else if (defLocaleCode.length == 2) defLocaleCode else "US"
        val isFallbackInd = fallbackCode == "IN"
        val flagF = countryCodeToFlagEmoji(fallbackCode)
        val dialF = getDialCodeForCountry(fallbackCode)
        // India's name is fixed rather than localised; an unrecognised code displays as
        // "International".
        val nameF = if (isFallbackInd) "India" else Locale("", fallbackCode).displayCountry.ifBlank { "International" }

        val fallbackResult = DetectedCountry(
            countryCode = fallbackCode,
            countryName = nameF,
            flagEmoji = flagF,
            dialCode = dialF,
            isIndia = isFallbackInd
        )
        cachedCountry = fallbackResult
        fallbackResult
    }

    /**
     * Helper to check if phone input or detected country represents India.
     */
    fun isPhoneOrCountryIndia(phone: String, detected: DetectedCountry?): Boolean {
        // The phone number decides first and the detected country only breaks ties: "+91…" or a
        // 12-character "91…" such as "919876543210" is Indian, any other "+" prefix is not, and a
        // bare local number defers to detected, treated as India when detected is null.
        val cleanPhone = phone.trim()
        // Check +91 prefix, or 91 followed by a 10 digit number
        val phoneIsIndian = cleanPhone.startsWith("+91") || (cleanPhone.startsWith("91") && cleanPhone.length == 12)
        if (phoneIsIndian) return true

        // If phone starts with other international codes (e.g. +1, +44), it's international
        if (cleanPhone.startsWith("+") && !cleanPhone.startsWith("+91")) return false

        // Fallback to detected geo country
        return detected?.isIndia ?: true
    }

    // Convert country code to regional indicator flag emoji
    fun countryCodeToFlagEmoji(countryCode: String): String {
        // Codes that are not exactly two characters get a globe emoji instead of a flag.
        if (countryCode.length != 2) return "🌐"
        // Each letter maps to its Unicode regional indicator symbol; for "IN", 'I' is 0x49, so
        // 0x49 - 0x41 + 0x1F1E6 = 0x1F1EE.
        val firstLetter = Character.codePointAt(countryCode.uppercase(), 0) - 0x41 + 0x1F1E6
        val secondLetter = Character.codePointAt(countryCode.uppercase(), 1) - 0x41 + 0x1F1E6
        // toChars is needed because regional indicators lie above the Basic Multilingual Plane and
        // each becomes a surrogate pair; the two symbols together render as one flag.
        return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
    }

    fun getDialCodeForCountry(countryCode: String): String {
        // Input is uppercased before matching; any code not listed, including blank input, returns
        // "+1", the same value as US and CA.
        return when (countryCode.uppercase()) {
            "IN" -> "+91"
            "US" -> "+1"
            "GB" -> "+44"
            "AE" -> "+971"
            "SA" -> "+966"
            "CA" -> "+1"
            "AU" -> "+61"
            "SG" -> "+65"
            "DE" -> "+49"
            "FR" -> "+33"
            "IT" -> "+39"
            "MY" -> "+60"
            "NP" -> "+977"
            "BD" -> "+880"
            "PK" -> "+92"
            "LK" -> "+94"
            "KW" -> "+965"
            "QA" -> "+974"
            "OM" -> "+968"
            "BH" -> "+973"
            "ZA" -> "+27"
            "JP" -> "+81"
            "RU" -> "+7"
            "BR" -> "+55"
            "NG" -> "+234"
            "PH" -> "+63"
            else -> "+1"
        }
    }
}
