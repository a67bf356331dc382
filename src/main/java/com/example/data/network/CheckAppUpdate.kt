/*
 * Asks the server whether a newer app build exists and turns its JSON reply into an AppUpdateInfo
 * wrapped in a BtcwApiService.ApiResponse. Control runs from a GET through
 * BtcwApiService.executeGet, to a status check, then to field-by-field reads where each absent key
 * falls back to a fixed default. Each failure path (no body, a non-success status or a thrown
 * exception) comes back as an unsuccessful response instead of propagating.
 */
package com.example.data.network

import com.example.data.model.AppUpdateInfo
import org.json.JSONObject

internal fun checkAppUpdate(): BtcwApiService.ApiResponse<AppUpdateInfo> {
    return try {
        // The current time in milliseconds is appended as the t parameter, so each request URL
        // differs from the last.
        val url = "https://app-server.example/user_sync_api.php?action=check_app_update&t=" + System.currentTimeMillis()
        val responseBody = BtcwApiService.executeGet(url) ?: return BtcwApiService.ApiResponse(false, "Server unreachable")
        val json = JSONObject(responseBody)

        // Only an exact "success" status yields data; a missing status reads as an empty string
        // from optString and takes the else branch.
        if (json.optString("status") == "success") {
            val latestVersion = json.optString("latest_version", "1.2.0")
            val versionCode = json.optInt("version_code", 2)
            val minVersionCode = json.optInt("min_version_code", 1)
            val updateTitle = json.optString("update_title", "🚀 New Update Available!")
            val updateNotes = json.optString("update_notes", "Instant real-time sync and performance optimizations.")
            val apkUrl = json.optString("apk_url", "https://app-server.example/app_release.apk")
            val isForceUpdate = json.optBoolean("is_force_update", false)
            val maintenanceMode = json.optBoolean("maintenance_mode", false)
            val maintenanceMessage = json.optString("maintenance_message", "⚠️ SERVER IS DOWN FOR MAINTENANCE & SYSTEM UPGRADES. WE WILL BE BACK SHORTLY!")

            // has_update defaults to true, so a success reply that lacks the key still reports an
            // update as available.
            val hasUpdate = json.optBoolean("has_update", true)

            val data = AppUpdateInfo(
                hasUpdate = hasUpdate,
                latestVersion = latestVersion,
                versionCode = versionCode,
                minVersionCode = minVersionCode,
                updateTitle = updateTitle,
                updateNotes = updateNotes,
                apkUrl = apkUrl,
                isForceUpdate = isForceUpdate,
                maintenanceMode = maintenanceMode,
                maintenanceMessage = maintenanceMessage
            )
            BtcwApiService.ApiResponse(true, "Update check successful", data)
        } else {
            BtcwApiService.ApiResponse(false, "No update info found")
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error checking update: ${e.message}")
    }
}
