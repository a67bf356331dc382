package com.example.ui.components

// The three views of LiveMarketChart, switched by its mode tabs.
enum class ChartDisplayMode { CANDLESTICKS, TREND_LINE, PRO_COMBO }
