/*
 * Payload for sending a support message, where only attachment is optional and defaults to null.
 */
package com.example.data.model

data class SendSupportMessageRequest(
    val user_email: String,
    val user_code: String,
    val user_name: String,
    val sender_type: String,
    val message: String,
    val attachment: String? = null
)
