package com.example.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.EmeraldGlow
import com.example.ui.theme.EmeraldGreen
import com.example.ui.theme.Gold100
import com.example.ui.theme.Gold300

// Shared, capture-free composable lambdas used by the ActionTabsSection screens.
internal object `ComposableSingletons$ActionTabsSectionKt` {

  /**
   * Every holder in this object captures no state, so a single instance can be shared by every
   * caller and across recompositions. Each one is a private var that nothing in this object
   * reassigns, so it is reachable only through its getter.
   */
  private var lambda_959233982: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = EmeraldGreen
      )
  }

  /**
   * Callers reach the lambda only through getters like this one. Several Close icons differ only
   * in tint, so each screen needs its own getter.
   */
  fun `getLambda$_959233982$app`(): @Composable () -> Unit = lambda_959233982

  /**
   * A "$" followed by a digit is not a Kotlin string template, so this prints literally as "$100".
   * The escaped "\$" further down renders the same way.
   */
  private var lambda_277735749: @Composable () -> Unit = {
      Text(
          text = "$100",
          fontSize = 12.sp,
          color = Color.Gray
      )
  }

  fun `getLambda$277735749$app`(): @Composable () -> Unit = lambda_277735749

  /**
   * This RowScope lambda sets no tint or text color, so the icon and label take the content color
   * of the enclosing container. The icon has no description because the label beside it already
   * names the action.
   */
  private var lambda_158942126: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.Filled.ShoppingCart,
          contentDescription = null,
          modifier = Modifier.size(16.dp)
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(
          text = "BUY COINS",
          fontSize = 13.sp,
          fontWeight = FontWeight.Black,
          letterSpacing = 0.5.sp
      )
  }

  fun `getLambda$158942126$app`(): @Composable RowScope.() -> Unit = lambda_158942126

  private var lambda_1862255721: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = Color(0xffef4444)
      )
  }

  fun `getLambda$_1862255721$app`(): @Composable () -> Unit = lambda_1862255721

  private var lambda_1011252890: @Composable () -> Unit = {
      Text(
          text = "5",
          fontSize = 12.sp,
          color = Color.Gray
      )
  }

  fun `getLambda$1011252890$app`(): @Composable () -> Unit = lambda_1011252890

  private var lambda_857086205: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.Filled.WorkspacePremium,
          contentDescription = null,
          modifier = Modifier.size(16.dp)
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(
          text = "SELL COINS",
          fontSize = 13.sp,
          fontWeight = FontWeight.Black,
          letterSpacing = 0.5.sp
      )
  }

  fun `getLambda$_857086205$app`(): @Composable RowScope.() -> Unit = lambda_857086205

  private var lambda_433486081: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ContentCopy,
          contentDescription = "Copy",
          modifier = Modifier.size(14.dp),
          tint = EmeraldGlow
      )
  }

  fun `getLambda$433486081$app`(): @Composable () -> Unit = lambda_433486081

  /**
   * The description is null here, so a screen reader passes over this icon. It is decorative next
   * to its field.
   */
  private var lambda_230369572: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.AccountBalanceWallet,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
          tint = Color(0xff00e5ff)
      )
  }

  fun `getLambda$230369572$app`(): @Composable () -> Unit = lambda_230369572

  /**
   * The 0.3 alpha dims this hint well below normal text. The other placeholders use 0.4 alpha on
   * Gold100.
   */
  private var lambda_391444029: @Composable () -> Unit = {
      Text(
          text = "e.g. Binance, Trust Wallet, OKX, Bybit...",
          fontSize = 12.sp,
          color = Color.White.copy(alpha = 0.3f)
      )
  }

  fun `getLambda$391444029$app`(): @Composable () -> Unit = lambda_391444029

  private var lambda_1444480796: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.AccountBalance,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
          tint = Color(0xff00e5ff)
      )
  }

  fun `getLambda$1444480796$app`(): @Composable () -> Unit = lambda_1444480796

  /**
   * Unlike the buy and sell rows, both the icon and the text force black. They ignore the
   * container's content color, which only works on a light container.
   */
  private var lambda_819368634: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.Filled.Lock,
          contentDescription = null,
          modifier = Modifier.size(16.dp),
          tint = Color.Black
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(
          text = "SAVE & LOCK WALLET",
          fontSize = 12.5.sp,
          fontWeight = FontWeight.Black,
          letterSpacing = 0.5.sp,
          color = Color.Black
      )
  }

  fun `getLambda$_819368634$app`(): @Composable RowScope.() -> Unit = lambda_819368634

  /**
   * Together with the "$" prefix further down, this sets up the dollar amount field. The stated
   * minimum here is 10.00 USD.
   */
  private var lambda_757845995: @Composable () -> Unit = {
      Text(
          text = "Min \$10.00 USD",
          fontSize = 13.sp,
          color = Gold100.copy(alpha = 0.4f)
      )
  }

  fun `getLambda$757845995$app`(): @Composable () -> Unit = lambda_757845995

  private var lambda_1709677834: @Composable () -> Unit = {
      Text(
          text = "$",
          fontWeight = FontWeight.Bold,
          fontSize = 15.sp,
          color = EmeraldGlow
      )
  }

  fun `getLambda$1709677834$app`(): @Composable () -> Unit = lambda_1709677834

  /**
   * The text mixes an escaped emoji with plain ASCII, so the emoji needs no source-file encoding
   * beyond ASCII.
   */
  private var lambda_661426609: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.Filled.Check,
          contentDescription = null,
          modifier = Modifier.size(15.dp),
          tint = Color.White
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(
          text = "\uD83D\uDCBE SAVE & LOCK BANK CARD (INR)",
          fontSize = 12.sp,
          fontWeight = FontWeight.Bold,
          color = Color.White
      )
  }

  fun `getLambda$_661426609$app`(): @Composable RowScope.() -> Unit = lambda_661426609

  private var lambda_391629260: @Composable () -> Unit = {
      Text(
          text = "Min \u20B91,000 INR (1K)",
          fontSize = 13.sp,
          color = Gold100.copy(alpha = 0.4f)
      )
  }

  fun `getLambda$_391629260$app`(): @Composable () -> Unit = lambda_391629260

  private var lambda_2048737517: @Composable () -> Unit = {
      Text(
          text = "\u20B9",
          fontWeight = FontWeight.Bold,
          fontSize = 15.sp,
          color = EmeraldGlow
      )
  }

  fun `getLambda$_2048737517$app`(): @Composable () -> Unit = lambda_2048737517

  /**
   * The standalone icons carry a content description, because nothing else in their lambda labels
   * them.
   */
  private var lambda_214565475: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Refresh,
          contentDescription = "Refresh",
          modifier = Modifier.size(16.dp),
          tint = Color.White
      )
  }

  fun `getLambda$214565475$app`(): @Composable () -> Unit = lambda_214565475

  private var lambda_251851188: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.OpenInNew,
          contentDescription = "Open in Browser",
          modifier = Modifier.size(16.dp),
          tint = Gold300
      )
  }

  fun `getLambda$_251851188$app`(): @Composable () -> Unit = lambda_251851188

  private var lambda_1056266453: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = Color.White
      )
  }

  fun `getLambda$_1056266453$app`(): @Composable () -> Unit = lambda_1056266453

  private var lambda_42891881: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Back",
          modifier = Modifier.size(18.dp),
          tint = Gold300
      )
  }

  fun `getLambda$_42891881$app`(): @Composable () -> Unit = lambda_42891881

  private var lambda_837245765: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = Gold300
      )
  }

  fun `getLambda$_837245765$app`(): @Composable () -> Unit = lambda_837245765

  private var lambda_2144673461: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ContentCopy,
          contentDescription = "Copy",
          modifier = Modifier.size(16.dp),
          tint = EmeraldGreen
      )
  }

  fun `getLambda$2144673461$app`(): @Composable () -> Unit = lambda_2144673461

  private var lambda_1796178166: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.Filled.Bolt,
          contentDescription = null,
          modifier = Modifier.size(15.dp)
      )
      Spacer(modifier = Modifier.width(4.dp))
      Text(
          text = "WatchPay Gateway",
          fontSize = 11.sp,
          fontWeight = FontWeight.Bold
      )
  }

  fun `getLambda$1796178166$app`(): @Composable RowScope.() -> Unit = lambda_1796178166

  private var lambda_330594529: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.Filled.OpenInNew,
          contentDescription = null,
          modifier = Modifier.size(15.dp)
      )
      Spacer(modifier = Modifier.width(4.dp))
      Text(
          text = "UPI App Pay",
          fontSize = 11.sp,
          fontWeight = FontWeight.Bold
      )
  }

  fun `getLambda$_330594529$app`(): @Composable RowScope.() -> Unit = lambda_330594529

  /**
   * A RowScope text with no icon takes the container's content color. Font size and weight are the
   * only styling set here.
   */
  private var lambda_417962198: @Composable RowScope.() -> Unit = {
      Text(
          text = "I have paid",
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold
      )
  }

  fun `getLambda$_417962198$app`(): @Composable RowScope.() -> Unit = lambda_417962198

  private var lambda_2144434559: @Composable RowScope.() -> Unit = {
      Text(
          text = "\u2190 Cancel / Change Amount",
          fontSize = 12.sp,
          fontWeight = FontWeight.Bold,
          color = Gold300
      )
  }

  fun `getLambda$2144434559$app`(): @Composable RowScope.() -> Unit = lambda_2144434559

  private var lambda_915516078: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = Gold300
      )
  }

  fun `getLambda$_915516078$app`(): @Composable () -> Unit = lambda_915516078

  private var lambda_100258515: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ContentCopy,
          contentDescription = "Copy",
          modifier = Modifier.size(15.dp),
          tint = EmeraldGlow
      )
  }

  fun `getLambda$_100258515$app`(): @Composable () -> Unit = lambda_100258515

  private var lambda_1835681697: @Composable () -> Unit = {
      Text(
          text = "e.g. 50",
          fontSize = 13.sp,
          color = Gold100.copy(alpha = 0.4f)
      )
  }

  fun `getLambda$_1835681697$app`(): @Composable () -> Unit = lambda_1835681697

  /**
   * This prefix is 18.sp, larger than the 15.sp "$" prefix above. The two are separate holders and
   * are not interchangeable.
   */
  private var lambda_1989454752: @Composable () -> Unit = {
      Text(
          text = "$",
          fontWeight = FontWeight.Bold,
          fontSize = 18.sp,
          color = EmeraldGlow
      )
  }

  fun `getLambda$_1989454752$app`(): @Composable () -> Unit = lambda_1989454752

  /**
   * The inner Row centres the icon and text vertically against each other. That holds whatever
   * alignment the outer row slot applies.
   */
  private var lambda_1309483064: @Composable RowScope.() -> Unit = {
      Row(
          verticalAlignment = Alignment.CenterVertically
      ) {
          // A black tint is set, but the Text below sets no color, so the label still follows the
          // container's content color.
          Icon(
              imageVector = Icons.Filled.Bolt,
              contentDescription = null,
              modifier = Modifier.size(20.dp),
              tint = Color.Black
          )
          // The gap here is 8.dp, wider than the 6.dp and 4.dp used in the smaller rows above.
          // That matches the larger 20.dp icon.
          Spacer(modifier = Modifier.width(8.dp))
          Text(
              text = "\uD83D\uDCB5 DEPOSIT NOW (DOLLAR / USDT)",
              fontSize = 13.sp,
              fontWeight = FontWeight.Black,
              letterSpacing = 0.5.sp
          )
      }
  }

  fun `getLambda$_1309483064$app`(): @Composable RowScope.() -> Unit = lambda_1309483064

  /**
   * This "1000" placeholder matches the 1,000 INR minimum shown for the rupee field.
   */
  private var lambda_1726204938: @Composable () -> Unit = {
      Text(
          text = "1000",
          fontSize = 13.sp,
          color = Gold100.copy(alpha = 0.4f)
      )
  }

  fun `getLambda$_1726204938$app`(): @Composable () -> Unit = lambda_1726204938

  private var lambda_217766967: @Composable () -> Unit = {
      Text(
          text = "\u20B9",
          fontWeight = FontWeight.Bold,
          fontSize = 18.sp,
          color = EmeraldGlow
      )
  }

  fun `getLambda$217766967$app`(): @Composable () -> Unit = lambda_217766967

  /**
   * This has the same layout as the dollar deposit row above. Only the label differs, so a styling
   * change should go into both.
   */
  private var lambda_960373151: @Composable RowScope.() -> Unit = {
      Row(
          verticalAlignment = Alignment.CenterVertically
      ) {
          Icon(
              imageVector = Icons.Filled.Bolt,
              contentDescription = null,
              modifier = Modifier.size(20.dp),
              tint = Color.Black
          )
          Spacer(modifier = Modifier.width(8.dp))
          Text(
              text = "\uD83D\uDE80 DEPOSIT NOW (UPI GATEWAY)",
              fontSize = 13.sp,
              fontWeight = FontWeight.Black,
              letterSpacing = 0.5.sp
          )
      }
  }

  fun `getLambda$960373151$app`(): @Composable RowScope.() -> Unit = lambda_960373151
}
