package com.example.data.model

// API response wrapper
data class SupportApiResponse<T>(
    val status: String,
    val message: String? = null,
    val data: T? = null
)
