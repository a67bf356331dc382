/*
 * Lists the action tabs BUY, SELL, WITHDRAW and DEPOSIT, plus NONE.
 */
package com.example.data.model

enum class ActionTab {
    NONE, BUY, SELL, WITHDRAW, DEPOSIT
}
