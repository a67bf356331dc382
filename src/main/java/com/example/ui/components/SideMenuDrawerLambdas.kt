/*
 * Keeps the icon-and-label contents of the side menu's buttons as stored composable lambdas, each
 * behind a getter. SideMenuPanel passes them as the content of its close IconButton and its
 * Buttons, so layout lives here while colours and clicks stay in the panel. Each row content is an
 * Icon, a Spacer and a Text. None of the Text calls sets a colour, so the label takes the button's
 * contentColor.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.gold300
import com.example.ui.theme.gold400

// Shared composable lambdas used by the side menu drawer.
object SideMenuDrawerLambdas {
  /**
   * The tint is fixed to gold300 rather than taken from the surrounding content colour. The
   * description is what accessibility services announce, since this control shows no text.
   */
  private val closeMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        modifier = Modifier.size(16.dp),
        tint = gold300,
        contentDescription = "Close Menu")
  }

  /**
   * With no tint, the icon takes the enclosing row's content colour. Its description is null
   * because the "Change Photo" text beside it already names the action.
   */
  private val changePhotoContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.CameraAlt,
        modifier = Modifier.size(11.dp),
        contentDescription = null)
    Spacer(modifier = Modifier.width(4.dp))
    Text(
        text = "Change Photo",
        fontWeight = FontWeight.Bold,
        fontSize = 10.sp)
  }

  /**
   * Unlike changePhotoContent, this icon has a fixed gold400 tint and its own description, so
   * accessibility reads "Profile Details" for the icon as well as the text. It is also 1dp larger
   * and has a 5dp gap.
   */
  private val profileDetailsContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Person,
        modifier = Modifier.size(12.dp),
        tint = gold400,
        contentDescription = "Profile Details")
    Spacer(modifier = Modifier.width(5.dp))
    Text(
        text = "Profile Details",
        fontWeight = FontWeight.Bold,
        fontSize = 10.sp)
  }

  /**
   * Logout and delete share a 17dp icon, an 8dp gap and 12sp Black-weight text, so they read as a
   * matched pair. Keep both in step when changing either.
   */
  private val logoutContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.ExitToApp,
        modifier = Modifier.size(17.dp),
        tint = Color(0xFFE9D5FF),
        contentDescription = "Logout")
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = "LOG OUT ACCOUNT",
        fontWeight = FontWeight.Black,
        fontSize = 12.sp)
  }

  /**
   * Only the icon has a fixed red tint. The label's colour comes from the button's contentColor,
   * which SideMenuPanel sets to crimsonRed.
   */
  private val deleteAccountContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        modifier = Modifier.size(17.dp),
        tint = Color(0xFFEF4444),
        contentDescription = "Delete Account")
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = "DELETE ACCOUNT",
        fontWeight = FontWeight.Black,
        fontSize = 12.sp)
  }

  /**
   * Each getter returns the same stored instance on every call, so a slot that receives it sees an
   * equal lambda across recompositions.
   */
  fun getCloseMenuIcon(): @Composable () -> Unit = closeMenuIcon

  /**
   * Content of the logout button, whose click closes the menu before calling onLogOut.
   */
  fun getLogoutContent(): @Composable RowScope.() -> Unit = logoutContent

  /**
   * Content of the delete button, whose click only opens the DELETE_ACCOUNT dialog.
   */
  fun getDeleteAccountContent(): @Composable RowScope.() -> Unit = deleteAccountContent

  /**
   * Shares entryColors with the change-photo button in SideMenuPanel, so both sit on gold700 with
   * gold100 text.
   */
  fun getProfileDetailsContent(): @Composable RowScope.() -> Unit = profileDetailsContent

  /**
   * Content of the button that launches the image picker for the profile photo.
   */
  fun getChangePhotoContent(): @Composable RowScope.() -> Unit = changePhotoContent
}
