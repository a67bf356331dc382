/*
 * Enumerates dialog kinds as constants whose ordinals follow declaration order, so NONE has
 * ordinal zero.
 */
package com.example.data.model

enum class DialogType {
    NONE, KYC, DEPOSIT_HISTORY, WITHDRAW_HISTORY, BUY_HISTORY, SELL_HISTORY, TERMS, ABOUT, SUPPORT_CHAT, PROFILE_DETAILS, APP_UPDATE, DELETE_ACCOUNT, INVOICE_RECEIPT, ORDER_SUCCESS
}
