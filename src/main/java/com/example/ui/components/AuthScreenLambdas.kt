/*
 * Holds every fixed placeholder, leading icon, button label and close icon that the sign-in, OTP,
 * registration, activation, set-password and reset forms pass into their composable slots. Each
 * entry is a single value on the object, so every screen that reads it gets the same instance and
 * nothing is rebuilt. Hints and field icons are keyed composable lambdas of type () -> Unit.
 * Button labels are plain anonymous functions with a RowScope receiver, because the button slots
 * they fill supply that receiver. No entry reads state or parameters, so screens may read these
 * properties in any order.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.Gold100
import com.example.ui.theme.Gold400

/**
 * Each entry is a composable lambda that captures nothing, so it is built once here and reused on
 * every recomposition instead of being re-allocated. A lambda that reads state or a parameter
 * cannot live here, because it would have nothing to capture that state with.
 */
internal object AuthScreenLambdas {

    /**
     * The first argument is the lambda's key. It differs from every other key in this object. The
     * second argument, false, marks the lambda as untracked, which holds because the body reads only
     * constants.
     */
    internal val passwordLoginIdHint: @Composable () -> Unit = composableLambdaInstance(-1750912468, false) @Composable { Text(text = "+91 9876543210 or user@example.com", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * Hints use Gold100 at 40% alpha so they read as faded next to entered text in the same colour
     * family.
     */
    internal val passwordLoginPasswordHint: @Composable () -> Unit = composableLambdaInstance(2090880853, false) @Composable { Text(text = "Enter account password", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * Leading icons carry a null contentDescription because they are decorative. Screen readers
     * skip them, and the field's label or hint conveys the meaning.
     */
    internal val passwordLoginLockIcon: @Composable () -> Unit = composableLambdaInstance(830072726, false) @Composable { Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(17.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The RowScope receiver lets this be passed to a slot whose content runs inside a Row, as
     * button content does. A plain () -> Unit would not fit that parameter type.
     */
    internal val passwordLoginButtonLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() { Text(text = "LOG IN WITH PASSWORD", fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 0.8.sp) }

    /**
     * This hint differs from the email-or-phone hint above only in the example domain. The two are
     * separate entries, so editing one leaves the other unchanged.
     */
    internal val otpLoginIdHint: @Composable () -> Unit = composableLambdaInstance(1027457763, false) @Composable { Text(text = "+91 9876543210 or user@gmail.com", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * Both OTP hints use 11.sp against 12.sp for the other hints. Their submit labels likewise
     * drop to 11.sp.
     */
    internal val otpLoginCodeHint: @Composable () -> Unit = composableLambdaInstance(-2135990337, false) @Composable { Text(text = "Enter 4-Digit OTP", color = Gold100.copy(alpha = 0.4f), fontSize = 11.sp) } as @Composable () -> Unit

    /**
     * The key icon is drawn at 16.dp, one dp smaller than the 17.dp lock on the password form. The
     * reset-code field below uses the same Icons.Filled.Key at the same size.
     */
    internal val otpLoginKeyIcon: @Composable () -> Unit = composableLambdaInstance(-1815009536, false) @Composable { Icon(imageVector = Icons.Filled.Key, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * Like every RowScope label here, this is an anonymous function rather than a keyed lambda
     * instance. FontWeight.Black with 0.8.sp letter spacing is shared by all the submit labels.
     */
    internal val otpLoginButtonLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() { Text(text = "VERIFY OTP & LOGIN NOW", fontSize = 11.sp, fontWeight = FontWeight.Black, letterSpacing = 0.8.sp) }

    /**
     * The sample name is display text only. Nothing in this object reads, parses or validates it.
     */
    internal val registerNameHint: @Composable () -> Unit = composableLambdaInstance(-1438303196, false) @Composable { Text(text = "Jane Doe", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * Every field icon here uses 16.dp except the 17.dp password-login lock. Only the icon inside
     * the register button label differs, at 18.dp.
     */
    internal val registerNameIcon: @Composable () -> Unit = composableLambdaInstance(1595855973, false) @Composable { Icon(imageVector = Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * This text is identical to an earlier entry but is kept as its own keyed lambda, so the two
     * screens' hints can diverge independently.
     */
    internal val registerPhoneHint: @Composable () -> Unit = composableLambdaInstance(1148171021, false) @Composable { Text(text = "+91 9876543210 or user@gmail.com", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * The phone icon pairs with the hint above, although that hint also shows an email form.
     */
    internal val registerPhoneIcon: @Composable () -> Unit = composableLambdaInstance(692338446, false) @Composable { Icon(imageVector = Icons.Filled.Phone, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The email example uses a different domain from the contact hints, so no two contact hints
     * share text.
     */
    internal val registerEmailHint: @Composable () -> Unit = composableLambdaInstance(728052076, false) @Composable { Text(text = "name@example.com", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * Every field icon is tinted Gold400, so it stays in the same colour family as the faded
     * Gold100 hints.
     */
    internal val registerEmailIcon: @Composable () -> Unit = composableLambdaInstance(272219501, false) @Composable { Icon(imageVector = Icons.Filled.Email, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The six-character minimum exists only in this text. Nothing here enforces a length, so
     * changing the rule also means editing this string.
     */
    internal val registerPasswordHint: @Composable () -> Unit = composableLambdaInstance(307933131, false) @Composable { Text(text = "Min 6 characters password", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * This is the same Lock icon as on the password-login field, but at 16.dp instead of 17.dp.
     */
    internal val registerPasswordIcon: @Composable () -> Unit = composableLambdaInstance(-147899444, false) @Composable { Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The sample referral code is shown as text only. Nothing in this object parses or checks it.
     */
    internal val registerReferralHint: @Composable () -> Unit = composableLambdaInstance(-112185814, false) @Composable { Text(text = "BTCW98721", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * CardGiftcard also appears in white at 18.dp inside registerButtonLabel, so the referral
     * field and the bonus button share an icon.
     */
    internal val registerReferralIcon: @Composable () -> Unit = composableLambdaInstance(-568018389, false) @Composable { Icon(imageVector = Icons.Filled.CardGiftcard, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The text says the value is auto-detected, but this entry only draws the hint and performs no
     * detection itself.
     */
    internal val registerStateHint: @Composable () -> Unit = composableLambdaInstance(-532304759, false) @Composable { Text(text = "State/Province (Auto-detected)", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * The Public icon follows the other registration field icons: 16.dp and tinted Gold400.
     */
    internal val registerStateIcon: @Composable () -> Unit = composableLambdaInstance(-988137334, false) @Composable { Icon(imageVector = Icons.Filled.Public, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The inner Row gives the icon and label a 6.dp gap. The outer RowScope only supplies the
     * slot's own alignment. The backslash keeps the dollar sign literal text rather than a string
     * template.
     */
    internal val registerButtonLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() { Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(space = 6.dp)) { Icon(imageVector = Icons.Filled.CardGiftcard, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White); Text(text = "CREATE ACCOUNT & GET \$20 BONUS", fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 0.8.sp) } }

    /**
     * This is the same text as the login OTP hint but a separate instance. Keep the two in step if
     * the code length changes.
     */
    internal val activationCodeHint: @Composable () -> Unit = composableLambdaInstance(-306784000, false) @Composable { Text(text = "Enter 4-Digit OTP", color = Gold100.copy(alpha = 0.4f), fontSize = 11.sp) } as @Composable () -> Unit

    /**
     * The Security icon keeps the activation field visually distinct from the Key icon on the
     * login OTP field, while matching its size and tint.
     */
    internal val activationCodeIcon: @Composable () -> Unit = composableLambdaInstance(14196801, false) @Composable { Icon(imageVector = Icons.Filled.Security, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * It uses 11.sp, matching the OTP login label and both OTP hints rather than the 12.sp used
     * elsewhere.
     */
    internal val activationButtonLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() { Text(text = "VERIFY OTP & ACTIVATE ACCOUNT", fontSize = 11.sp, fontWeight = FontWeight.Black, letterSpacing = 0.8.sp) }

    /**
     * The set-password hints are separate keyed instances from the reset-form hints further down,
     * even where the text is identical.
     */
    internal val setPasswordNewHint: @Composable () -> Unit = composableLambdaInstance(933595636, false) @Composable { Text(text = "Enter new password", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * This is the lock icon for the new-password field of the set-password form.
     */
    internal val setPasswordNewIcon: @Composable () -> Unit = composableLambdaInstance(347453045, false) @Composable { Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The retype hint pairs with the new-password hint above. No entry here compares the two
     * fields' values.
     */
    internal val setPasswordRetypeHint: @Composable () -> Unit = composableLambdaInstance(-656089315, false) @Composable { Text(text = "Re-type new password", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * Both set-password fields use the same Lock icon at the same size, so only their hints tell
     * the two fields apart.
     */
    internal val setPasswordRetypeIcon: @Composable () -> Unit = composableLambdaInstance(-1298403490, false) @Composable { Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The four-character hint matches the "4-Digit OTP" prompts. Change them together if the code
     * length changes.
     */
    internal val resetCodeHint: @Composable () -> Unit = composableLambdaInstance(-672239349, false) @Composable { Text(text = "1234", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * The reset-code icon matches the OTP login key icon in glyph, size and tint.
     */
    internal val resetCodeIcon: @Composable () -> Unit = composableLambdaInstance(-932066868, false) @Composable { Icon(imageVector = Icons.Filled.Key, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * This duplicates the new-password hint above as a separate instance, paired with its own lock
     * icon.
     */
    internal val resetNewPasswordHint: @Composable () -> Unit = composableLambdaInstance(-1272775564, false) @Composable { Text(text = "Enter new password", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * This lock matches the set-password icons: 16.dp, tinted Gold400.
     */
    internal val resetNewPasswordIcon: @Composable () -> Unit = composableLambdaInstance(-1858918155, false) @Composable { Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The text is the same as the set-password retype hint, but it is kept as its own keyed
     * instance.
     */
    internal val resetRetypeHint: @Composable () -> Unit = composableLambdaInstance(1279134291, false) @Composable { Text(text = "Re-type new password", color = Gold100.copy(alpha = 0.4f), fontSize = 12.sp) } as @Composable () -> Unit

    /**
     * The reset form's two password fields share this icon, so only the hints distinguish them.
     */
    internal val resetRetypeIcon: @Composable () -> Unit = composableLambdaInstance(692991700, false) @Composable { Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = Gold400) } as @Composable () -> Unit

    /**
     * The close icon is the button's only content, so it keeps a "Close" description for
     * accessibility. With no size modifier, Icon falls back to its default 24.dp.
     */
    internal val resetCloseIcon: @Composable () -> Unit = composableLambdaInstance(-2078921511, false) @Composable { Icon(imageVector = Icons.Filled.Close, contentDescription = "Close", tint = Gold400) } as @Composable () -> Unit

    /**
     * This is the same close icon as the one above, kept as its own instance for a second dialog
     * or sheet.
     */
    internal val setPasswordCloseIcon: @Composable () -> Unit = composableLambdaInstance(-985579582, false) @Composable { Icon(imageVector = Icons.Filled.Close, contentDescription = "Close", tint = Gold400) } as @Composable () -> Unit
}
