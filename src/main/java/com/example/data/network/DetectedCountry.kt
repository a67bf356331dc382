package com.example.data.network

/**
 * Detected country details; city and state default to null, so callers must handle their absence.
 */
data class DetectedCountry(
    val countryCode: String,     // "IN", "US", "AE", "GB", etc.
    val countryName: String,     // "India", "United States", etc.
    val flagEmoji: String,       // "🇮🇳", "🇺🇸", etc.
    val dialCode: String,        // "+91", "+1", "+971", "+44", etc.
    val isIndia: Boolean,        // true if India
    val city: String? = null,    // "Mumbai", "Bengaluru", etc.
    val state: String? = null    // "Maharashtra", "Karnataka", etc.
)
