/*
 * Plain JUnit checks of two static rules: URL rewriting by BtcwApiService.resolveUrl, which is
 * driven by a system property, and CountryDetectionService.isPhoneOrCountryIndia.
 */
package com.example

import com.example.data.network.BtcwApiService
import com.example.data.network.CountryDetectionService
import com.example.data.network.DetectedCountry
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    /**
     * Runs both before and after each test, so a base URL set by one test never leaks into the
     * next test or into other classes in the same JVM.
     */
    @Before
    @After
    fun clearSetting() {
        System.clearProperty(BtcwApiService.BASE_URL_PROPERTY)
    }

    @Test
    fun theSettingSendsOnlyTheAppsOwnHostsToTheGivenBaseWithPathAndQuery() {
        val url = "https://coin-service.example/api/../admin_sync_api.php?action=delete_user"
        assertEquals(url, BtcwApiService.resolveUrl(url))
        System.setProperty(BtcwApiService.BASE_URL_PROPERTY, "http://127.0.0.1:8080/")
        // With the property set, the app's host is swapped for the base while the path (..
        // included) and the query are kept as written. The ipapi.co URL is left untouched.
        assertEquals("http://127.0.0.1:8080/api/../admin_sync_api.php?action=delete_user", BtcwApiService.resolveUrl(url))
        assertEquals("https://ipapi.co/json/", BtcwApiService.resolveUrl("https://ipapi.co/json/"))
    }

    @Test
    fun indiaIsTakenFromThePhoneBeforeTheDetectedCountry() {
        val us = DetectedCountry("US", "United States", "🇺🇸", "+1", false)
        val india = DetectedCountry("IN", "India", "🇮🇳", "+91", true)
        // The phone wins over the detected country: +91 or a 91-prefixed number counts as India
        // even with US detected, and +1 does not even with India detected. A bare ten-digit number
        // falls back to the country, and with no country detected it counts as India.
        assertTrue(CountryDetectionService.isPhoneOrCountryIndia("+91 98765 43210", us))
        assertTrue(CountryDetectionService.isPhoneOrCountryIndia("919876543210", us))
        assertFalse(CountryDetectionService.isPhoneOrCountryIndia("+15551234567", india))
        assertFalse(CountryDetectionService.isPhoneOrCountryIndia("9876543210", us))
        assertTrue(CountryDetectionService.isPhoneOrCountryIndia("9876543210", null))
    }
}
