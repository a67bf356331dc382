/*
 * Sends the transaction ID the user typed as a deposit claim to the API and turns the reply into
 * UI state. The caller owns the Compose state holders; this function only writes them. It raises
 * the verifying flag for the whole call and picks the payment method. If the reply carries data,
 * whether verified or pending, it clears the QR and UTR input and closes. It must run in a
 * coroutine, and a cancellation is rethrown so the finally block still resets the flag.
 */
package com.example.ui.components

import com.example.data.network.BtcwApiService

suspend fun submitDepositAction(
    userEmail: String,
    inputTx: String,
    onSubmitDeposit: (amount: Double, txId: String, network: String) -> Unit,
    onShowToast: (String) -> Unit,
    onClose: () -> Unit,
    isVerifyingPayment: androidx.compose.runtime.MutableState<Boolean>,
    isUsdtMode: androidx.compose.runtime.MutableState<Boolean>,
    selectedCryptoNetwork: androidx.compose.runtime.MutableState<String>,
    pendingAmount: androidx.compose.runtime.MutableDoubleState,
    sessionStartTs: androidx.compose.runtime.MutableState<Long>,
    isPaymentQrActive: androidx.compose.runtime.MutableState<Boolean>,
    userUtrInput: androidx.compose.runtime.MutableState<String>
) {
    // Set before the network call so the UI can show progress; the finally block resets it on
    // every exit path.
    isVerifyingPayment.value = true
    try {
        // Outside crypto mode the method is always "UPI", whatever selectedCryptoNetwork holds.
        val activeNetwork = if (isUsdtMode.value) selectedCryptoNetwork.value else "UPI"
        val res = BtcwApiService.submitDeposit(
            email = userEmail,
            amount = pendingAmount.value,
            method = activeNetwork,
            txId = inputTx,
            sessionStartTs = sessionStartTs.value
        )
        // Credit needs a successful call plus either the data's verified flag or "VERIFIED"
        // anywhere in the message in any case, so a message like "auto-verified" also counts.
        if (res.isSuccess && (res.data?.isBinanceVerified == true || res.message.contains("VERIFIED", ignoreCase = true))) {
            onSubmitDeposit(pendingAmount.value, inputTx, activeNetwork)
            onShowToast("⚡ DEPOSIT VERIFIED & CREDITED! ${res.message}")
            isPaymentQrActive.value = false
            userUtrInput.value = ""
            onClose()
        } else if (res.data == null) {
            // With no data the server message is shown and the dialog stays open, so the user can
            // correct the ID and retry.
            onShowToast(res.message)
        } else {
            // Data without verification means the claim was recorded but still waits for approval,
            // so the dialog still closes.
            onShowToast("✓ Deposit submitted with TxID! Waiting for admin approval.")
            isPaymentQrActive.value = false
            userUtrInput.value = ""
            onClose()
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of showing an error toast.
        throw e
    } catch (e: Exception) {
        onShowToast("Error submitting deposit: ${e.message}")
    } finally {
        isVerifyingPayment.value = false
    }
}
