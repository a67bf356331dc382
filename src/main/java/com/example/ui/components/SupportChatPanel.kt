/*
 * Runs one support thread for both sides: the admin flag chooses the fetch call, the sender type
 * and which messages count as the viewer's own. The thread loads when the dialog opens and again
 * after each successful send, and each load replaces the whole list before the scroll helpers move
 * to the end. readAttachment turns a picked file into a name and a data URI, which are held until
 * the message is sent or the attachment is removed. The trimmed text goes out with that data URI.
 */
package com.example.ui.components

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.SendSupportMessageRequest
import com.example.data.model.SupportMessage
import com.example.data.network.BtcwApiService
import com.example.data.network.getAdminUserMessages
import com.example.data.network.getUserSupportMessages
import com.example.data.network.sendSupportMessage
import com.example.ui.scrollToLatestMessage
import com.example.ui.scrollToSentMessage
import com.example.ui.theme.gold100
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import com.example.ui.theme.obsidianBlack
import kotlinx.coroutines.launch

// A picked file as a data URI that names it, for the attachment of a support message.
fun readAttachment(context: Context, uri: Uri): Pair<String, String>? = runCatching {
    // The whole file is read into memory. A null stream makes the !! throw, which runCatching
    // turns into a null result just like a failed read.
    val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    // The name is the URI's last path segment, or "file" when there is none.
    val name = uri.lastPathSegment ?: "file"
    val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
    // Example: name "a.pdf" with type "application/pdf" gives
    // "data:application/pdf;name=a.pdf;base64," followed by the Base64 bytes. NO_WRAP keeps the
    // encoding on one line. The first value of the pair is shown in the UI and the second is what
    // gets sent.
    name to "data:$mime;name=$name;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
}.getOrNull()

/**
 * The support chat of one user, oldest message first and scrolled to the newest. The user writes
 * to support from the app (sender "user"); the admin inbox answers the same thread (sender "admin").
 */
@Composable
fun SupportChat(email: String, code: String, name: String, admin: Boolean, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    var messages by remember { mutableStateOf<List<SupportMessage>>(emptyList()) }
    var text by remember { mutableStateOf("") }
    var attachment by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Cancelling does nothing. A failed read keeps the earlier attachment and shows a toast.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { attachment = readAttachment(context, it) ?: attachment.also { showToast(context, "Could not read the file") } }
    }
    // A result with data replaces the whole list. Without data the old list stays and the server
    // message is toasted.
    suspend fun load() {
        val res = if (admin) getAdminUserMessages(email, code) else BtcwApiService.getUserSupportMessages(email, code)
        res.data?.let { messages = it } ?: showToast(context, res.message)
    }
    // Keyed on email, so opening the chat for another user reloads it. The scroll waits until load
    // has filled the list.
    LaunchedEffect(email) {
        load()
        scrollToLatestMessage(scrollState)
    }
    GoldDialog(if (admin) "CHAT: $name" else "SUPPORT CHAT", onClose, closeIcon = if (admin) SupportChatDialogLambdas.getSecondCloseIcon() else SupportChatDialogLambdas.getCloseIcon()) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 320.dp).verticalScroll(scrollState).testTag("chat_messages"),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The prompt also shows when the first load failed, because a failed load leaves the
            // list empty.
            if (messages.isEmpty()) Text("No messages yet. Tell us how we can help.", color = gold100, fontSize = 12.sp)
            messages.forEach { m ->
                val own = m.sender_type == if (admin) "admin" else "user"
                Column(
                    Modifier.fillMaxWidth(0.85f).align(if (own) Alignment.End else Alignment.Start)
                        .background(if (own) gold700 else obsidianBlack, RoundedCornerShape(10.dp)).padding(8.dp)
                ) {
                    // Admin messages are labelled "Support" whoever is viewing. User messages show
                    // user_name, or "You" when it is blank.
                    Text(if (m.sender_type == "admin") "Support" else m.user_name.ifBlank { "You" }, color = gold400, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text(m.message, color = gold100, fontSize = 13.sp)
                    // The attachment URL appears as plain text and cannot be tapped.
                    if (!m.attachment_url.isNullOrBlank()) Text("📎 ${m.attachment_url}", color = gold100, fontSize = 10.sp)
                    Text(m.created_at, color = gold100.copy(alpha = 0.6f), fontSize = 9.sp)
                }
            }
        }
        // Only the file name is shown; the data URI stays in the pair's second value until
        // sending.
        attachment?.let { (fileName, _) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("📎 $fileName", color = gold100, fontSize = 12.sp, modifier = Modifier.weight(1f).testTag("chat_attachment"))
                IconButton(onClick = { attachment = null }, modifier = Modifier.testTag("btn_remove_attachment"), content = SupportChatDialogLambdas.getRemoveIcon())
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { pick.launch("*/*") }, modifier = Modifier.testTag("btn_attach"), content = SupportChatDialogLambdas.getAttachFileIcon())
            GoldTextField(text, { text = it }, "chat_input", SupportChatDialogLambdas.getMessagePlaceholder(), modifier = Modifier.weight(1f))
        }
        GoldButton(onClick = {
            if (text.isBlank()) {
                // Text that is blank or only whitespace is refused here, even when a file is
                // attached.
                showToast(context, "Write your message first")
            } else scope.launch {
                // The attachment field is null when no file is chosen. The sender type follows the
                // admin flag, matching the check used for own bubbles.
                val request = SendSupportMessageRequest(email, code, name, if (admin) "admin" else "user", text.trim(), attachment?.second)
                val res = BtcwApiService.sendSupportMessage(request)
                // Success is recognised only by the status string "success". The draft and the
                // attachment are cleared only then, so a failed send keeps both.
                if (res.status == "success") {
                    text = ""
                    attachment = null
                    // Reloads before scrolling so the scroll reaches the message just sent.
                    load()
                    scrollToSentMessage(scrollState)
                } else showToast(context, res.message ?: "Message not sent")
            }
        }, tag = "btn_send_message") { Text("SEND", fontWeight = FontWeight.Black) }
    }
}
