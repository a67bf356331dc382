/*
 * Holds app update and maintenance settings as one immutable value. Every field has a default, so
 * a no-argument instance reports no available update, no forced update and maintenance mode off.
 */
package com.example.data.model

data class AppUpdateInfo(
    val hasUpdate: Boolean = false,
    val latestVersion: String = "1.2.0",
    val versionCode: Int = 2,
    val minVersionCode: Int = 1,
    val updateTitle: String = "🚀 New Update Available!",
    val updateNotes: String = "Instant real-time sync, performance optimizations, and enhanced security.",
    val apkUrl: String = "https://updates.example/app-release.apk",
    val isForceUpdate: Boolean = false,
    val maintenanceMode: Boolean = false,
    val maintenanceMessage: String = "⚠️ SERVER IS DOWN FOR MAINTENANCE & SYSTEM UPGRADES. WE WILL BE BACK SHORTLY!"
)
