/*
 * Supplies the gold-themed form pieces that the other screens share: a long toast helper, a
 * placeholder builder, a single-line field, a full-width button and a section heading. The field
 * and button both fill the width and carry a caller-given test tag, so UI tests find each one by
 * that tag. The field's placeholder slot is meant to take the lambda that hint returns. Password
 * mode does two things at once: it masks the text and it overrides the keyboard type.
 */
package com.example.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.gold100
import com.example.ui.theme.gold300
import com.example.ui.theme.gold400
import com.example.ui.theme.gold500
import com.example.ui.theme.gold700

/**
 * Uses LENGTH_LONG for every message. The callers here pass the LocalContext of the composable
 * that triggers the toast.
 */
fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

// A field's placeholder in the style of the project's hints.
fun hint(text: String): @Composable () -> Unit = { Text(text, color = gold100.copy(alpha = 0.4f), fontSize = 12.sp) }

// The single-line field of the app's forms, in the gold palette.
@Composable
fun GoldTextField(
    value: String,
    onValueChange: (String) -> Unit,
    tag: String,
    placeholder: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    password: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // When password is true it wins over keyboardType, so both the mask and the Password keyboard
    // apply whatever type the caller gave. The caller's modifier comes before fillMaxWidth, so a
    // Row weight still sets the share and fillMaxWidth then fills that share.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().testTag(tag),
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboardType),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = gold100,
            unfocusedTextColor = gold100,
            focusedBorderColor = gold400,
            unfocusedBorderColor = gold700,
            cursorColor = gold400
        )
    )
}

/**
 * The container defaults to gold500 and can be replaced, but the content colour is always black,
 * so a dark containerColor needs content that sets its own colour.
 */
@Composable
fun GoldButton(
    onClick: () -> Unit,
    tag: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = gold500,
    content: @Composable RowScope.() -> Unit
) {
    // Only the container and content colours are set, so the disabled look comes from
    // ButtonDefaults.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().testTag(tag),
        shape = RoundedCornerShape(12.dp),
        contentPadding = PaddingValues(vertical = 12.dp, horizontal = 12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = Color.Black),
        content = content
    )
}

/**
 * Unlike the field and button, this passes the modifier straight through and neither fills the
 * width nor adds a test tag.
 */
@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, color = gold300, fontSize = 14.sp, fontWeight = FontWeight.Black, letterSpacing = 0.8.sp)
}
