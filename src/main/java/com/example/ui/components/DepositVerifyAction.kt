/*
 * Asks the API to confirm a deposit on its own by matching the expected amount, network, trimmed
 * UTR text and session start time, and credits the user when it is confirmed. It shares the
 * verifying flag, network choice and cancellation handling of the submit action. Unlike the submit
 * action, any reply that is not confirmed leaves the QR and input in place, so the user can pay
 * and check again.
 */
package com.example.ui.components

import com.example.data.network.BtcwApiService

suspend fun verifyDepositAction(
    userEmail: String,
    onSubmitDeposit: (amount: Double, txId: String, network: String) -> Unit,
    onShowToast: (String) -> Unit,
    onClose: () -> Unit,
    isVerifyingPayment: androidx.compose.runtime.MutableState<Boolean>,
    isUsdtMode: androidx.compose.runtime.MutableState<Boolean>,
    selectedCryptoNetwork: androidx.compose.runtime.MutableState<String>,
    pendingAmount: androidx.compose.runtime.MutableDoubleState,
    userUtrInput: androidx.compose.runtime.MutableState<String>,
    sessionStartTs: androidx.compose.runtime.MutableState<Long>,
    isPaymentQrActive: androidx.compose.runtime.MutableState<Boolean>
) {
    isVerifyingPayment.value = true
    try {
        val activeNetwork = if (isUsdtMode.value) selectedCryptoNetwork.value else "UPI"
        val res = BtcwApiService.autoConfirmDeposit(
            email = userEmail,
            expectedAmount = pendingAmount.value,
            network = activeNetwork,
            userTxId = userUtrInput.value.trim(),
            sessionStartTs = sessionStartTs.value
        )
        // The same verification rule as the submit action: a success flag plus the verified flag,
        // or "VERIFIED" in the message.
        if (res.isSuccess && (res.data?.isBinanceVerified == true || res.message.contains("VERIFIED", ignoreCase = true))) {
            // Uses the server deposit ID when it is non-blank. Otherwise it builds one from the
            // last ten digits of the millisecond clock, so 1234567890123 gives the suffix
            // "4567890123".
            val successTxId = res.data?.depositId?.takeIf { it.isNotBlank() } ?: "Binance_Deposit_${System.currentTimeMillis().toString().takeLast(10)}"
            onSubmitDeposit(pendingAmount.value, successTxId, activeNetwork)
            onShowToast("⚡ DEPOSIT SUCCESSFUL! Payment verified on Binance!")
            isPaymentQrActive.value = false
            userUtrInput.value = ""
            onClose()
        } else {
            // A blank server message is replaced with a prompt to pay first. No state is cleared
            // here.
            onShowToast(
                if (res.message.isBlank()) "❌ Payment not detected on Binance yet! Please scan QR code and pay first."
                else res.message
            )
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        // Rethrown so cancellation is not reported as a verification error.
        throw e
    } catch (e: Exception) {
        // Any other failure, such as a network error, only shows a toast, and the dialog stays
        // open.
        onShowToast("❌ Error verifying payment: ${e.message}")
    } finally {
        isVerifyingPayment.value = false
    }
}
