/*
 * Stores the support chat's icons and message placeholder as single lambda instances behind
 * getters. SupportChat uses getSecondCloseIcon as the dialog's close icon in the admin view and
 * getCloseIcon in the user view. It uses the remove icon to drop a chosen attachment, the attach
 * icon to open the file picker, and the placeholder inside the message field.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.gold100
import com.example.ui.theme.gold400
import com.example.ui.theme.crimsonRed

// Shared composable lambdas used by the support chat dialog.
object SupportChatDialogLambdas {
  /**
   * closeIcon and secondCloseIcon look identical but are separate instances. Editing one leaves
   * the other unchanged.
   */
  private val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        tint = Color.White,
        modifier = Modifier.size(16.dp))
  }

  /**
   * This uses the same glyph as the close icons. Only the crimson tint and the description tell
   * removal apart.
   */
  private val removeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription ="Remove",
        tint = crimsonRed,
        modifier = Modifier.size(16.dp))
  }

  /**
   * With no size modifier, this icon renders at Icon's default size, larger than the 16dp close
   * and remove icons.
   */
  private val attachFileIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.AttachFile,
        tint = gold400,
        contentDescription = "Attach File")
  }

  /**
   * Half alpha dims the theme colour so the placeholder reads as a hint, not as typed input.
   */
  private val messagePlaceholder: @Composable () -> Unit = {
    Text(
        text = "Describe your problem...",
        color = gold100.copy(alpha = 0.5f),
        fontSize =11.sp)
  }

  /**
   * In the code shown, this is used only as the close icon of the admin's chat dialog.
   */
  private val secondCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        tint = Color.White,
        modifier = Modifier.size(16.dp))
  }

  /**
   * Like every getter here, this returns the stored instance, so the slot receives an equal lambda
   * on each recomposition.
   */
  fun getSecondCloseIcon(): @Composable () -> Unit = secondCloseIcon

  /**
   * Shown beside a chosen attachment; its button clears only the attachment and keeps the typed
   * text.
   */
  fun getRemoveIcon(): @Composable () -> Unit = removeIcon

  /**
   * Passed to GoldTextField in place of hint, so this placeholder uses 0.5 alpha and 11sp instead
   * of hint's 0.4 and 12sp.
   */
  fun getMessagePlaceholder(): @Composable () -> Unit = messagePlaceholder

  fun getAttachFileIcon(): @Composable () -> Unit = attachFileIcon

  fun getCloseIcon(): @Composable () -> Unit = closeIcon
}
