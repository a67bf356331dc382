/*
 * Starts the app once, waits for the login field, then walks the unmerged semantics tree depth
 * first. It prints one line per node that has a test tag or text, indented two spaces per level.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: MainActivity under Robolectric against the stand-in backend, printing
 * what the first screen shows. Not a test (surefire runs it only when named with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTestBase() {
    @get:Rule override val rule = appRule()

    @Test
    fun start() {
        println("Stand-in backend: ${backend.baseUrl}")
        launch()
        waitForTag("login_identifier")
        println("The first screen shows:")
        fun walk(node: SemanticsNode, depth: Int) {
            // Display text and editable text are joined, and an empty field is skipped. A line
            // shows the tag in brackets first, then the texts.
            val texts = node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
                listOfNotNull(node.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text?.takeIf { it.isNotEmpty() })
            val tag = node.config.getOrElseNullable(SemanticsProperties.TestTag) { null }
            if (texts.isNotEmpty() || tag != null) println("  ".repeat(depth) + listOfNotNull(tag?.let { "[$it]" }, texts.joinToString(" ").ifEmpty { null }).joinToString(" "))
            node.children.forEach { walk(it, depth + 1) }
        }
        // The unmerged tree is used so child nodes are printed one by one instead of being folded
        // into their parents.
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode(), 0)
    }
}
