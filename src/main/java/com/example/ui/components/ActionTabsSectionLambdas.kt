/*
 * Holds the fixed composable fragments that the trade, withdraw and deposit panels pass as slots:
 * close and copy icons, field placeholders, currency prefixes and button rows. Each fragment is
 * built once when the object is first accessed and handed out unchanged by its getter, so callers
 * get the same instance on every call. Plain fragments fit () -> Unit slots such as icons and
 * placeholders, while button rows take a RowScope receiver so they can sit in a button's row
 * content. TradePanel, for instance, picks the buy or sell variant of the close icon, hint and
 * button row by its buy flag.
 */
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
internal object ActionTabsSectionLambdas {

  /**
   * Every holder in this object captures no state, so a single instance can be shared by every
   * caller and across recompositions. Each one is a private val, so it is reachable only through
   * its getter.
   */
  private val buyCloseIcon: @Composable () -> Unit = {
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
  fun getBuyCloseIcon(): @Composable () -> Unit = buyCloseIcon

  /**
   * A "$" followed by a digit is not a Kotlin string template, so this prints literally as "$100".
   * The escaped "\$" further down renders the same way.
   */
  private val buyAmountHint: @Composable () -> Unit = {
      Text(
          text = "$100",
          fontSize = 12.sp,
          color = Color.Gray
      )
  }

  /**
   * Paired with getSellCoinsHint through TradePanel's buy flag: the buy field shows a dollar
   * figure, the sell field a bare coin count.
   */
  fun getBuyAmountHint(): @Composable () -> Unit = buyAmountHint

  /**
   * This RowScope lambda sets no tint or text color, so the icon and label take the content color
   * of the enclosing container. The icon has no description because the label beside it already
   * names the action.
   */
  private val buyButtonContent: @Composable RowScope.() -> Unit = {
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

  /**
   * TradePanel hands this row to GoldButton when buy is true, so the label color comes from
   * whatever content color that button provides.
   */
  fun getBuyButtonContent(): @Composable RowScope.() -> Unit = buyButtonContent

  /**
   * Same Close icon and size as the buy variant, but the tint is a literal ARGB value rather than
   * a theme color, so theme edits do not reach it.
   */
  private val sellCloseIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = Color(0xffef4444)
      )
  }

  /**
   * Returned by TradePanel when buy is false, so the sell close button differs from the buy one
   * only in tint.
   */
  fun getSellCloseIcon(): @Composable () -> Unit = sellCloseIcon

  /**
   * A bare 5 with no unit, because the sell field takes a coin count rather than dollars.
   */
  private val sellCoinsHint: @Composable () -> Unit = {
      Text(
          text = "5",
          fontSize = 12.sp,
          color = Color.Gray
      )
  }

  fun getSellCoinsHint(): @Composable () -> Unit = sellCoinsHint

  /**
   * Mirrors the buy row in icon size, spacing and typography; only the image and label change, so
   * styling edits belong in both.
   */
  private val sellButtonContent: @Composable RowScope.() -> Unit = {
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

  /**
   * TradePanel pairs this row with a crimsonRed container, just as the buy row is paired with
   * emeraldGreen.
   */
  fun getSellButtonContent(): @Composable RowScope.() -> Unit = sellButtonContent

  /**
   * At 14.dp this is the smallest of the copy icons; the payment and deposit address ones use
   * 15.dp and 16.dp.
   */
  private val walletCopyIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ContentCopy,
          contentDescription = "Copy",
          modifier = Modifier.size(14.dp),
          tint = EmeraldGlow
      )
  }

  fun getWalletCopyIcon(): @Composable () -> Unit = walletCopyIcon

  /**
   * The description is null here, so a screen reader passes over this icon. It is decorative next
   * to its field.
   */
  private val walletAddressIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.AccountBalanceWallet,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
          tint = Color(0xff00e5ff)
      )
  }

  /**
   * Returns the decorative wallet icon, which differs from the bank icon only in its image vector.
   */
  fun getWalletAddressIcon(): @Composable () -> Unit = walletAddressIcon

  /**
   * The 0.3 alpha dims this hint well below normal text. The other placeholders use 0.4 alpha on
   * Gold100.
   */
  private val walletExchangeHint: @Composable () -> Unit = {
      Text(
          text = "e.g. Binance, Trust Wallet, OKX, Bybit...",
          fontSize = 12.sp,
          color = Color.White.copy(alpha = 0.3f)
      )
  }

  fun getWalletExchangeHint(): @Composable () -> Unit = walletExchangeHint

  /**
   * Same 18.dp size and literal tint as the wallet address icon, so the wallet and bank fields
   * match; a theme change reaches neither.
   */
  private val bankNameIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.AccountBalance,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
          tint = Color(0xff00e5ff)
      )
  }

  /**
   * Returned for the bank field; like the wallet icon it has no content description.
   */
  fun getBankNameIcon(): @Composable () -> Unit = bankNameIcon

  /**
   * Unlike the buy and sell rows, both the icon and the text force black. They ignore the
   * container's content color, which only works on a light container.
   */
  private val saveWalletButtonContent: @Composable RowScope.() -> Unit = {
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

  fun getSaveWalletButtonContent(): @Composable RowScope.() -> Unit = saveWalletButtonContent

  /**
   * Together with the "$" prefix further down, this sets up the dollar amount field. The stated
   * minimum here is 10.00 USD.
   */
  private val withdrawUsdAmountHint: @Composable () -> Unit = {
      Text(
          text = "Min \$10.00 USD",
          fontSize = 13.sp,
          color = Gold100.copy(alpha = 0.4f)
      )
  }

  fun getWithdrawUsdAmountHint(): @Composable () -> Unit = withdrawUsdAmountHint

  /**
   * Bold 15.sp in EmeraldGlow, so the currency mark reads stronger than the dimmed 13.sp
   * placeholder of the same field.
   */
  private val withdrawUsdPrefix: @Composable () -> Unit = {
      Text(
          text = "$",
          fontWeight = FontWeight.Bold,
          fontSize = 15.sp,
          color = EmeraldGlow
      )
  }

  /**
   * This and the INR prefix getter further down are the two withdraw currency prefixes, built in
   * the same style.
   */
  fun getWithdrawUsdPrefix(): @Composable () -> Unit = withdrawUsdPrefix

  /**
   * The text mixes an escaped emoji with plain ASCII, so the emoji needs no source-file encoding
   * beyond ASCII.
   */
  private val saveBankCardButtonContent: @Composable RowScope.() -> Unit = {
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

  fun getSaveBankCardButtonContent(): @Composable RowScope.() -> Unit = saveBankCardButtonContent

  private val withdrawInrAmountHint: @Composable () -> Unit = {
      Text(
          text = "Min \u20B91,000 INR (1K)",
          fontSize = 13.sp,
          color = Gold100.copy(alpha = 0.4f)
      )
  }

  fun getWithdrawInrAmountHint(): @Composable () -> Unit = withdrawInrAmountHint

  /**
   * Repeats the dollar prefix's 15.sp bold EmeraldGlow style with only the escaped character
   * changed, so the two withdraw fields match.
   */
  private val withdrawInrPrefix: @Composable () -> Unit = {
      Text(
          text = "\u20B9",
          fontWeight = FontWeight.Bold,
          fontSize = 15.sp,
          color = EmeraldGlow
      )
  }

  /**
   * The deposit INR prefix further down uses the same escape at 18.sp, so the two cannot be
   * swapped without a size change.
   */
  fun getWithdrawInrPrefix(): @Composable () -> Unit = withdrawInrPrefix

  /**
   * The standalone icons carry a content description, because nothing else in their lambda labels
   * them.
   */
  private val gatewayRefreshIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Refresh,
          contentDescription = "Refresh",
          modifier = Modifier.size(16.dp),
          tint = Color.White
      )
  }

  fun getGatewayRefreshIcon(): @Composable () -> Unit = gatewayRefreshIcon

  /**
   * Uses the Gold300 theme tint, unlike the white refresh and close icons of the same gateway
   * group.
   */
  private val gatewayOpenInBrowserIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.OpenInNew,
          contentDescription = "Open in Browser",
          modifier = Modifier.size(16.dp),
          tint = Gold300
      )
  }

  fun getGatewayOpenInBrowserIcon(): @Composable () -> Unit = gatewayOpenInBrowserIcon

  /**
   * A white Close icon, kept apart from the buy, sell, withdraw and deposit Close icons because
   * its tint differs from all of them.
   */
  private val gatewayCloseIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = Color.White
      )
  }

  /**
   * Returned for the gateway close button; it is the only white Close holder in this object.
   */
  fun getGatewayCloseIcon(): @Composable () -> Unit = gatewayCloseIcon

  /**
   * The auto-mirrored ArrowBack flips in right-to-left layouts; at 18.dp it is larger than the
   * 16.dp icons of the gateway group.
   */
  private val gatewayBackIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Back",
          modifier = Modifier.size(18.dp),
          tint = Gold300
      )
  }

  fun getGatewayBackIcon(): @Composable () -> Unit = gatewayBackIcon

  /**
   * Pixel for pixel the same as the deposit close icon further down, Gold300 at 16.dp, yet kept as
   * a separate holder with its own getter.
   */
  private val withdrawCloseIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = Gold300
      )
  }

  fun getWithdrawCloseIcon(): @Composable () -> Unit = withdrawCloseIcon

  /**
   * Tinted EmeraldGreen, unlike the EmeraldGlow tint of the wallet and payment copy icons.
   */
  private val depositAddressCopyIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ContentCopy,
          contentDescription = "Copy",
          modifier = Modifier.size(16.dp),
          tint = EmeraldGreen
      )
  }

  fun getDepositAddressCopyIcon(): @Composable () -> Unit = depositAddressCopyIcon

  /**
   * Neither icon nor label sets a color, so both follow the content color of the button that hosts
   * this row.
   */
  private val gatewayButtonContent: @Composable RowScope.() -> Unit = {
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

  fun getGatewayButtonContent(): @Composable RowScope.() -> Unit = gatewayButtonContent

  /**
   * Same 15.dp icon, 4.dp gap and 11.sp bold label as the gateway row, so the two payment rows
   * match in size.
   */
  private val upiAppPayButtonContent: @Composable RowScope.() -> Unit = {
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

  fun getUpiAppPayButtonContent(): @Composable RowScope.() -> Unit = upiAppPayButtonContent

  /**
   * A RowScope text with no icon takes the container's content color. Font size and weight are the
   * only styling set here.
   */
  private val paidButtonContent: @Composable RowScope.() -> Unit = {
      Text(
          text = "I have paid",
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold
      )
  }

  fun getPaidButtonContent(): @Composable RowScope.() -> Unit = paidButtonContent

  /**
   * Unlike the text-only paid row, this label fixes Gold300, so it ignores the host button's
   * content color; the leading escape adds one character before the words.
   */
  private val cancelPaymentButtonContent: @Composable RowScope.() -> Unit = {
      Text(
          text = "\u2190 Cancel / Change Amount",
          fontSize = 12.sp,
          fontWeight = FontWeight.Bold,
          color = Gold300
      )
  }

  fun getCancelPaymentButtonContent(): @Composable RowScope.() -> Unit = cancelPaymentButtonContent

  /**
   * Identical to the withdraw close icon; editing one leaves the other unchanged.
   */
  private val depositCloseIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Close",
          modifier = Modifier.size(16.dp),
          tint = Gold300
      )
  }

  fun getDepositCloseIcon(): @Composable () -> Unit = depositCloseIcon

  /**
   * At 15.dp it sits between the 14.dp wallet copy icon and the 16.dp deposit address one, and
   * shares the wallet one's EmeraldGlow tint.
   */
  private val paymentAddressCopyIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ContentCopy,
          contentDescription = "Copy",
          modifier = Modifier.size(15.dp),
          tint = EmeraldGlow
      )
  }

  fun getPaymentAddressCopyIcon(): @Composable () -> Unit = paymentAddressCopyIcon

  /**
   * Unlike the withdraw hints, this placeholder gives an example figure rather than a minimum.
   */
  private val depositUsdtAmountHint: @Composable () -> Unit = {
      Text(
          text = "e.g. 50",
          fontSize = 13.sp,
          color = Gold100.copy(alpha = 0.4f)
      )
  }

  fun getDepositUsdtAmountHint(): @Composable () -> Unit = depositUsdtAmountHint

  /**
   * This prefix is 18.sp, larger than the 15.sp "$" prefix above. The two are separate holders and
   * are not interchangeable.
   */
  private val depositUsdtPrefix: @Composable () -> Unit = {
      Text(
          text = "$",
          fontWeight = FontWeight.Bold,
          fontSize = 18.sp,
          color = EmeraldGlow
      )
  }

  fun getDepositUsdtPrefix(): @Composable () -> Unit = depositUsdtPrefix

  /**
   * The inner Row centres the icon and text vertically against each other. That holds whatever
   * alignment the outer row slot applies.
   */
  private val depositUsdtButtonContent: @Composable RowScope.() -> Unit = {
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
          // The two escapes form one surrogate pair, a single character outside the Basic
          // Multilingual Plane placed before the label.
          Text(
              text = "\uD83D\uDCB5 DEPOSIT NOW (DOLLAR / USDT)",
              fontSize = 13.sp,
              fontWeight = FontWeight.Black,
              letterSpacing = 0.5.sp
          )
      }
  }

  fun getDepositUsdtButtonContent(): @Composable RowScope.() -> Unit = depositUsdtButtonContent

  /**
   * This "1000" placeholder matches the 1,000 INR minimum shown for the rupee field.
   */
  private val depositInrAmountHint: @Composable () -> Unit = {
      Text(
          text = "1000",
          fontSize = 13.sp,
          color = Gold100.copy(alpha = 0.4f)
      )
  }

  fun getDepositInrAmountHint(): @Composable () -> Unit = depositInrAmountHint

  /**
   * Matches the 18.sp size of the dollar deposit prefix, so both deposit fields carry larger
   * prefixes than the 15.sp withdraw ones.
   */
  private val depositInrPrefix: @Composable () -> Unit = {
      Text(
          text = "\u20B9",
          fontWeight = FontWeight.Bold,
          fontSize = 18.sp,
          color = EmeraldGlow
      )
  }

  fun getDepositInrPrefix(): @Composable () -> Unit = depositInrPrefix

  /**
   * This has the same layout as the dollar deposit row above. Only the label differs, so a styling
   * change should go into both.
   */
  private val depositInrButtonContent: @Composable RowScope.() -> Unit = {
      Row(
          verticalAlignment = Alignment.CenterVertically
      ) {
          // The black tint is fixed here as in the dollar row, while the label below sets no color
          // and follows the host button.
          Icon(
              imageVector = Icons.Filled.Bolt,
              contentDescription = null,
              modifier = Modifier.size(20.dp),
              tint = Color.Black
          )
          Spacer(modifier = Modifier.width(8.dp))
          // Only this label and its leading escaped pair differ from the dollar deposit row.
          Text(
              text = "\uD83D\uDE80 DEPOSIT NOW (UPI GATEWAY)",
              fontSize = 13.sp,
              fontWeight = FontWeight.Black,
              letterSpacing = 0.5.sp
          )
      }
  }

  /**
   * Last getter; every private holder in this object has exactly one getter, named with a get
   * prefix.
   */
  fun getDepositInrButtonContent(): @Composable RowScope.() -> Unit = depositInrButtonContent
}
