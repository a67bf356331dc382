/*
 * Summarizes one user's support conversation; defaults of empty text or zero allow no-argument
 * construction.
 */
package com.example.data.model

data class SupportThread(
    val user_email: String = "",
    val user_code: String = "",
    val user_name: String = "",
    val last_message: String = "",
    val last_sender: String = "",
    val last_time: String = "",
    val unread_count: Int = 0
)
