/*
 * One support message record, where every field has a default so none is required.
 */
package com.example.data.model

/**
 * Only attachment_url is nullable, and sender_type defaults to user.
 */
data class SupportMessage(
    val id: String = "",
    val user_email: String = "",
    val user_code: String = "",
    val user_name: String = "",
    val sender_type: String = "user",
    val message: String = "",
    val attachment_url: String? = null,
    val created_at: String = ""
)
