/*
 * Base class for the Robolectric UI tests. Each test instance starts its own StandInBackend and
 * points BtcwApiService at it through a system property, then drives MainActivity through the
 * compose rule. The helpers wrap lookup by test tag, typing, clicking and polling; until is the
 * waiting primitive the others build on, pumping the main looper so work and toasts posted by the
 * app run. launch must come before answerPick, which delivers its result to the stored scenario.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.Dispatchers
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.data.network.BtcwApiService
import com.example.stub.StandInBackend
import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import android.os.Looper
import java.time.Duration
import androidx.test.core.app.ActivityScenario
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The rule of every test: coroutines of the app's compositions run on the main thread, as on a
 * device, instead of on the test dispatcher that resumes them on background threads.
 */
@OptIn(ExperimentalTestApi::class)
fun appRule() = createEmptyComposeRule(effectContext = Dispatchers.Main)

// Starts the stand-in backend and points the app at it; helpers act on the screen as a user does.
abstract class AppTestBase {
    // JUnit creates a new instance for each test, so each test gets a fresh backend. The property
    // is set before launch, so the app reads this URL.
    val backend = StandInBackend().start().also { System.setProperty(BtcwApiService.BASE_URL_PROPERTY, it.baseUrl) }

    abstract val rule: ComposeTestRule

    // Closes this test's backend after each test.
    @After
    fun stopBackend() = backend.close()

    /** Starts MainActivity (for tests whose backend state must be set before the app starts). */
    lateinit var scenario: ActivityScenario<MainActivity>

    // Stores the scenario so answerPick can reach the activity; calling answerPick before launch
    // throws, because scenario is lateinit.
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** The intent the app started last, unwrapped from its chooser. */
    fun startedIntent(): Intent {
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // A chooser carries the real intent in EXTRA_INTENT; a direct start is returned as is.
        return started?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: started
    }

    /** Answers the app's pending pick (ACTION_GET_CONTENT) with the given file. */
    fun answerPick(file: File) {
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Takes the next request-for-result, checks that it is a content pick and answers it
            // with the file's URI; each request is consumed, so every pick needs its own click.
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        rule.waitForIdle()
    }

    /** A real PNG in the cache, to pick as a photo or attachment. */
    fun pngFile(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, name).also { file ->
        RuntimeEnvironment.getApplication().resources.openRawResource(R.drawable.img_btcw_logo_1788946236843).use { it.copyTo(file.outputStream()) }
    }

    fun openMenu(entry: String) {
        click("btn_menu")
        click(entry)
    }

    // Overrides coins and phone on the backend record before launch, so the first sync already
    // sees them. It returns once the USD balance is on screen.
    fun loggedIn(coins: Double = 0.0, usd: Double = 100.0, phone: String = "+919876543210"): StandInBackend.User {
        val user = seedUser(usd = usd).also { it.coins = coins; it.phone = phone }
        launch()
        loginWithPassword()
        waitForTag("usd_balance")
        return user
    }

    fun seedUser(email: String = "asha@mail.example", password: String = "secret123", usd: Double = 100.0) =
        StandInBackend.User("Asha Rao", email, "+919876543210", password, "BTCW20001", usdBalance = usd).also { backend.users.add(it) }

    // The unmerged tree lets tags inside merged buttons and rows still be found.
    fun node(tag: String): SemanticsNodeInteraction = rule.onNodeWithTag(tag, useUnmergedTree = true)

    fun textOf(tag: String): String =
        rule.onNodeWithTag(tag).fetchSemanticsNode().config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text.orEmpty()

    /** The node, scrolled into view where it sits in a scrolling column. */
    fun shown(tag: String) = rule.onNodeWithTag(tag).also { n -> runCatching { n.performScrollTo() } }

    fun type(tag: String, text: String) {
        // performTextReplacement replaces any existing text, so type overwrites instead of
        // appending.
        shown(tag).performTextReplacement(text)
    }

    fun click(tag: String) {
        // Waits for the tag first, then scrolls it into view, clicks and waits for the UI to
        // settle.
        waitForTag(tag)
        shown(tag).performClick()
        rule.waitForIdle()
    }

    /** Waits for the condition, running what other threads posted to the main looper meanwhile. */
    fun until(condition: () -> Boolean) = runCatching {
        // Each poll advances the main looper by 100 ms so posted work runs; the wait gives up
        // after 15000 ms.
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            condition()
        }
    }.onFailure {
        // On timeout it prints every root's semantics tree, since dialogs and popups are separate
        // roots, and then rethrows.
        val roots = rule.onAllNodes(isRoot())
        println((0 until roots.fetchSemanticsNodes().size).joinToString("\n") { roots[it].printToString() })
    }.getOrThrow()

    fun waitForTag(tag: String) = until { rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    fun waitForText(text: String, substring: Boolean = true) = until {
        rule.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitForToast(text: String): String {
        // Matches only the latest toast, by substring; an earlier toast with the text does not
        // count.
        runCatching { until { ShadowToast.getTextOfLatestToast()?.contains(text) == true } }
            .onFailure { throw AssertionError("No toast with \"$text\"; the latest: ${ShadowToast.getTextOfLatestToast()}") }
        return ShadowToast.getTextOfLatestToast()
    }

    /** The code the SMS stand-in last logged. */
    fun lastOtp(): String = Regex("code is (\\d{4})").find(ShadowLog.getLogsForTag("SmsGateway").last().msg)!!.groupValues[1]

    fun loginWithPassword(identifier: String = "asha@mail.example", password: String = "secret123") {
        waitForTag("login_identifier")
        type("login_identifier", identifier)
        type("login_password", password)
        click("btn_login_password")
    }

    // Same matcher as hasTestTag, under the shorter name the tests use.
    fun hasTag(tag: String) = hasTestTag(tag)
}
