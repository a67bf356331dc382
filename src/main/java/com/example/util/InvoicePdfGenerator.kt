/*
 * Draws a one-page A4 invoice onto an Android PdfDocument canvas and hands that PDF, or a
 * plain-text version of the same invoice, to other apps through intents. Wherever an invoice is
 * read, it is classified the same way: an "INV-BUY" or "INV-SELL" number prefix or a
 * case-insensitive "BUY" or "SELL" in the transaction type marks an order, an "INV-DEP" prefix or
 * "DEPOSIT" marks a deposit, and anything else is handled as a withdrawal. That classification
 * picks the titles, colours, rows and message text. generateInvoicePdf writes the file under the
 * cache directory and returns it or null, and sendEmailInvoice, shareInvoice and openPdf expose it
 * through getFileUri. getFullInvoiceText builds the body reused by the SMS, WhatsApp and
 * order-share paths.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.R
import com.example.data.model.UserProfile
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state. Each call builds its own PdfDocument, Paint or Intent, so calls are independent,
 * except that the PDF-sending methods expect a file that generateInvoicePdf has already written.
 */
object InvoicePdfGenerator {

    /**
     * Paints every section top to bottom on a single 595 by 842 point page, then writes the
     * document to cache/invoices and returns that file, or null if any step of the save throws.
     * The vertical layout is fixed: header 24–130, banner 142–202, an optional customer card, a
     * details card, the notice card at 632–750 and footer lines at y 740 and 800. All text is
     * drawn with absolute coordinates and nothing wraps, so long strings run past their cards
     * unless drawFieldRow shortens them.
     */
    fun generateInvoicePdf(context: Context, user: UserProfile, invoiceData: InvoiceData): File? {
        val pdfDocument = PdfDocument()
        val pageWidth = 595  // A4 width (PostScript points)
        val pageHeight = 842 // A4 height
        
        // Only page 1 is ever started and finished, so every block below has to fit inside the
        // single page's 842 point height.
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val page = pdfDocument.startPage(pageInfo)
        val canvas = page.canvas
        
        val bgDark = Color.rgb(11, 14, 17)
        val cardDark = Color.rgb(20, 24, 30)
        val goldPrimary = Color.rgb(243, 186, 47) // #F3BA2F
        val goldSecondary = Color.rgb(255, 215, 0)
        val emeraldGreen = Color.rgb(0, 200, 83)
        val textWhite = Color.rgb(255, 255, 255)
        val textMuted = Color.rgb(180, 185, 195)
        val borderGold = Color.rgb(60, 50, 25)
        val borderSubtle = Color.rgb(40, 45, 55)

        // A single Paint serves every draw call, including those inside drawFieldRow. Each block
        // resets style, colour, stroke width, text size and typeface before drawing because
        // whatever the previous block set is still active.
        val paint = Paint()

        // 1. Draw Background (Dark Theme Backdrop)
        paint.color = bgDark
        canvas.drawRect(0f, 0f, pageWidth.toFloat(), pageHeight.toFloat(), paint)

        // Draw Premium Gold Header Strip
        paint.color = goldPrimary
        paint.strokeWidth = 4f
        // The 4 point stroke is centred on y 0, so only its lower half falls on the page.
        canvas.drawLine(0f, 0f, pageWidth.toFloat(), 0f, paint)

        // ==========================================
        // 2. HEADER SECTION (Logo Left & Invoice Right)
        // ==========================================
        val headerRect = RectF(24f, 24f, pageWidth - 24f, 130f)
        // Every card is painted twice over the same rectangle: a FILL pass for the body, then a
        // STROKE pass with a different colour for the border.
        paint.color = cardDark
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(headerRect, 14f, 14f, paint)
        
        paint.color = borderGold
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.5f
        canvas.drawRoundRect(headerRect, 14f, 14f, paint)

        // Draw BTCW logo on the top-left
        try {
            // A null result simply skips the logo. Only a thrown exception reaches the fallback,
            // which draws a circle of radius 28 centred at (72, 77), the centre of the 64 point
            // logo square placed at (40, 45).
            val logoBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_btcw_logo_1788946236843)
            if (logoBitmap != null) {
                val logoSize = 64
                // Forces the bitmap to 64 by 64, so a non-square image is stretched rather than
                // letterboxed.
                val scaledLogo = Bitmap.createScaledBitmap(logoBitmap, logoSize, logoSize, true)
                canvas.drawBitmap(scaledLogo, 40f, 45f, null)
            }
        } catch (e: Exception) {
            // fallback if reading bitmap fails
            paint.style = Paint.Style.FILL
            paint.color = goldPrimary
            canvas.drawCircle(72f, 77f, 28f, paint)
        }

        // Draw BTCW Title + Slogan
        paint.style = Paint.Style.FILL
        paint.color = goldPrimary
        paint.textSize = 22f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // x 116 puts the title 12 points to the right of the logo's right edge at 104.
        canvas.drawText("BTCW COINS", 116f, 65f, paint)

        paint.color = textMuted
        paint.textSize = 10f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        canvas.drawText("Official Global Trading Platform • Live 24/7", 116f, 82f, paint)
        canvas.drawText("Web: https://trading-desk.example • Support: support@trading-desk.example", 116f, 96f, paint)

        // Draw INVOICE badge on the top-right
        val isSellInv = invoiceData.invoiceNo.startsWith("INV-SELL") || invoiceData.transactionType.contains("SELL", ignoreCase = true)
        val isBuyInv = invoiceData.invoiceNo.startsWith("INV-BUY") || invoiceData.transactionType.contains("BUY", ignoreCase = true)
        val isDeposit = !isSellInv && !isBuyInv && (invoiceData.invoiceNo.startsWith("INV-DEP") || invoiceData.transactionType.contains("DEPOSIT", ignoreCase = true))

        // The badge spans x 385–555 and y 40–114, and its text starts at x 397, 12 points inside
        // the left edge.
        val invBadgeRect = RectF(pageWidth - 210f, 40f, pageWidth - 40f, 114f)
        paint.color = Color.rgb(30, 26, 12)
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(invBadgeRect, 10f, 10f, paint)

        paint.color = goldPrimary
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        canvas.drawRoundRect(invBadgeRect, 10f, 10f, paint)

        paint.style = Paint.Style.FILL
        paint.color = goldSecondary
        paint.textSize = 11f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // Order invoices get a fixed heading. Deposits and withdrawals share the generic heading
        // and show their own status string on the third line instead.
        val badgeHeader = if (isBuyInv) "BUY ORDER INVOICE" else if (isSellInv) "SELL ORDER INVOICE" else "OFFICIAL INVOICE"
        canvas.drawText(badgeHeader, pageWidth - 198f, 60f, paint)

        paint.color = textWhite
        paint.textSize = 10f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        canvas.drawText("No: ${invoiceData.invoiceNo}", pageWidth - 198f, 78f, paint)

        // Sell invoices get gold status text; buy, deposit and withdrawal all get green.
        paint.color = if (isSellInv) goldSecondary else emeraldGreen
        paint.textSize = 10f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        val badgeStatus = if (isBuyInv) "● BUY ORDER" else if (isSellInv) "● SELL ORDER" else "● ${invoiceData.status}"
        canvas.drawText(badgeStatus, pageWidth - 198f, 96f, paint)

        // ==========================================
        // 3. STATUS HERO BANNER
        // ==========================================
        val bannerRect = RectF(24f, 142f, pageWidth - 24f, 202f)
        // Buy and deposit banners use a green fill and border, while sell and withdrawal use amber
        // and gold.
        paint.color = if (isBuyInv || isDeposit) Color.rgb(10, 36, 20) else Color.rgb(36, 25, 10)
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(bannerRect, 12f, 12f, paint)

        paint.color = if (isBuyInv || isDeposit) emeraldGreen else goldPrimary
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.2f
        canvas.drawRoundRect(bannerRect, 12f, 12f, paint)

        paint.style = Paint.Style.FILL
        paint.color = if (isBuyInv || isDeposit) emeraldGreen else goldSecondary
        paint.textSize = 15f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        val bannerTitle = if (isBuyInv) "✓ BUY ORDER INVOICE (AUTO GENERATE BUY ORDER)"
                          else if (isSellInv) "✓ SELL ORDER INVOICE (AUTO GENERATE SELL ORDER)"
                          else if (isDeposit) "✓ DEPOSIT SUCCESSFUL & CREDITED"
                          else "✓ WITHDRAWAL SUCCESSFUL & DISPATCHED"
        canvas.drawText(bannerTitle, 40f, 168f, paint)

        paint.color = textMuted
        paint.textSize = 10f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        // The IST suffix is only appended as text; dateTimeStr is printed exactly as supplied,
        // with no time zone conversion here.
        val bannerSubText = if (isBuyInv) "Order: Auto generate buy order • Invoice: ${invoiceData.invoiceNo}" 
                            else if (isSellInv) "Order: Auto generate sell order • Invoice: ${invoiceData.invoiceNo}" 
                            else "Timestamp: ${invoiceData.dateTimeStr} (IST)"
        canvas.drawText(bannerSubText, 40f, 186f, paint)

        // Any rate of zero or below falls back to 10.0, so an order with rate 0 shows "$10.000
        // USD" here and in the order card below.
        val effRate = if (invoiceData.rate > 0) invoiceData.rate else 10.000
        // Locale.US keeps a dot as the decimal separator on every device. Orders show the rate to
        // three places, for example "$10.000 USD". Other invoices show amountUsd to two places
        // without grouping, so 1234.5 becomes "$1234.50 USD".
        val amtText = if (isBuyInv || isSellInv) "$${String.format(Locale.US, "%.3f", effRate)} USD" else "$${String.format(Locale.US, "%.2f", invoiceData.amountUsd)} USD"
        paint.color = textWhite
        paint.textSize = 18f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText(amtText, pageWidth - 170f, 172f, paint)

        paint.color = goldPrimary
        paint.textSize = 10f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        // "%.0f" rounds the INR amount to a whole number, so 83456.6 prints as "≈ ₹83457 INR".
        val subRightText = if (isBuyInv) "Buy rate" else if (isSellInv) "Sell rate" else "≈ ₹${String.format(Locale.US, "%.0f", invoiceData.amountInr)} INR"
        canvas.drawText(subRightText, pageWidth - 170f, 188f, paint)

        // ==========================================
        // 4. CUSTOMER INFO CARD (For DEPOSIT & WITHDRAWAL ONLY)
        // ==========================================
        var currentY = 214f
        // Only deposits and withdrawals get the 166 point customer card. Advancing by 178 leaves a
        // 12 point gap, so the next card starts at y 392; orders advance by only 6 and start at y
        // 220.
        if (!isSellInv && !isBuyInv) {
            val userCardRect = RectF(24f, currentY, pageWidth - 24f, currentY + 166f) // height 166
            paint.color = cardDark
            paint.style = Paint.Style.FILL
            canvas.drawRoundRect(userCardRect, 12f, 12f, paint)
            
            paint.color = borderSubtle
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
            canvas.drawRoundRect(userCardRect, 12f, 12f, paint)

            paint.style = Paint.Style.FILL
            paint.color = goldPrimary
            paint.textSize = 13f
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("CUSTOMER & ACCOUNT DETAILS", 40f, currentY + 26f, paint)
            
            paint.color = borderSubtle
            paint.strokeWidth = 1f
            canvas.drawLine(40f, currentY + 36f, pageWidth - 40f, currentY + 36f, paint)

            // Draw Customer fields
            val cleanId = user.id.ifBlank { "BTCW73737" }
            val cleanName = user.name.ifBlank { "BTCW Verified Trader" }
            val cleanEmail = user.email.ifBlank { "support@trading-desk.example" }
            val cleanPhone = user.phone.ifBlank { "+91 90000 00000" }
            // Joins address and state with ", " only when both are present: address "A" with a
            // blank state gives "A", a blank address with state "B" gives "B", and both blank
            // gives the fallback sentence.
            val cleanAddress = buildString {
                if (user.address.isNotBlank()) append(user.address)
                if (user.state.isNotBlank()) {
                    if (isNotEmpty()) append(", ")
                    append(user.state)
                }
                if (isEmpty()) append("Registered Trader Profile (Online Verified)")
            }

            // The five rows sit 23 points apart, from +61 to +153, so the last baseline stays 13
            // points above the card's bottom at +166.
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "User Unique ID (UID):", cleanId, currentY + 61f, true)
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Customer Name:", cleanName, currentY + 84f)
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Registered Phone No:", cleanPhone, currentY + 107f)
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Gmail / Email ID:", cleanEmail, currentY + 130f)
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "User Registered Address:", cleanAddress, currentY + 153f)
            
            currentY += 178f
        } else {
            currentY += 6f
        }

        // ==========================================
        // 5. COMPACT DETAILS CARD
        // ==========================================
        val cardHeight = if (isSellInv || isBuyInv) 240f else 228f
        val cardRect = RectF(24f, currentY, pageWidth - 24f, currentY + cardHeight)
        paint.color = cardDark
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(cardRect, 12f, 12f, paint)
        
        paint.color = if (isBuyInv) emeraldGreen else if (isSellInv) goldPrimary else borderSubtle
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = if (isSellInv || isBuyInv) 1.2f else 1f
        canvas.drawRoundRect(cardRect, 12f, 12f, paint)

        paint.style = Paint.Style.FILL
        paint.color = if (isBuyInv) emeraldGreen else goldPrimary
        paint.textSize = if (isSellInv || isBuyInv) 14f else 13f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        
        val cardHeaderTitle = if (isSellInv) "SELL ORDER DETAILS" 
                              else if (isBuyInv) "BUY ORDER DETAILS"
                              else "TRANSACTION BREAKDOWN & PROOF"
        // Order cards use a larger title placed lower, so their divider moves down with it, from
        // +36 to +42.
        canvas.drawText(cardHeaderTitle, 40f, currentY + (if (isSellInv || isBuyInv) 30f else 26f), paint)
        
        paint.color = borderSubtle
        paint.strokeWidth = 1f
        canvas.drawLine(40f, currentY + (if (isSellInv || isBuyInv) 42f else 36f), pageWidth - 40f, currentY + (if (isSellInv || isBuyInv) 42f else 36f), paint)

        // Order cards use wider rows than the transaction breakdown
        var yOffset = if (isSellInv || isBuyInv) 75f else 58f
        // Rows from the same card are spaced evenly from the starting offset: nine deposit or
        // withdrawal rows land at +58 through +218, and five order rows land at +75 through +207.
        val rowSpacing = if (isSellInv || isBuyInv) 33f else 20f

        if (!isSellInv && !isBuyInv) {
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Order Type:", invoiceData.transactionType, currentY + yOffset, true)
            yOffset += rowSpacing
            
            val uidStr = if (user.id.isNotBlank()) user.id else "BTCW73737"
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "User unique ID:", uidStr, currentY + yOffset, true)
            yOffset += rowSpacing
            
            val userNameStr = if (user.name.isNotBlank()) user.name else "Demo Trader"
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "User name:", userNameStr, currentY + yOffset)
            yOffset += rowSpacing
            
            // A positive rate replaces the payment network row with the execution rate row. Either
            // way, exactly one row fills this slot.
            if (invoiceData.rate > 0) {
                drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Execution Rate:", "$${String.format(Locale.US, "%.3f", invoiceData.rate)} USD / BTCW", currentY + yOffset, true)
            } else {
                drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Payment Network:", invoiceData.networkOrMethod, currentY + yOffset)
            }
            yOffset += rowSpacing
            
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Invoice Number:", invoiceData.invoiceNo, currentY + yOffset, true)
            yOffset += rowSpacing
            
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Execution Date & Time:", invoiceData.dateTimeStr, currentY + yOffset)
            yOffset += rowSpacing
            
            // The coins row keeps its slot even when it is not drawn
            if (invoiceData.coins > 0) {
                // Coins are shown to four decimal places, so 2.5 prints as "2.5000 BTCW".
                drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Coins Quantity:", "${String.format(Locale.US, "%.4f", invoiceData.coins)} BTCW", currentY + yOffset, true)
            }
            yOffset += rowSpacing
            
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Total Amount (USD):", "$${String.format(Locale.US, "%.2f", invoiceData.amountUsd)} USD", currentY + yOffset, true)
            yOffset += rowSpacing
            
            // The comma flag with Locale.US adds thousands grouping, so 123456.5 prints as
            // "₹123,456.50 INR".
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Total Amount (INR):", "₹${String.format(Locale.US, "%,.2f", invoiceData.amountInr)} INR", currentY + yOffset, true)
        } else {
            // Buy/Sell Order Card fields - reuse precalculated effRate
            val rateLabel = if (isSellInv) "Sell rate:" else "Buy rate:"
            val currencySuffix = " USD"
            
            // Blank profile fields fall back to fixed placeholders here, the same ones the email
            // and share texts use for orders.
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Unique ID:", if (user.id.isNotBlank()) user.id else "BTCW73737", currentY + yOffset, true)
            yOffset += rowSpacing
            
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Name:", user.name.ifBlank { "Demo Trader" }, currentY + yOffset)
            yOffset += rowSpacing
            
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, rateLabel, "$${String.format(Locale.US, "%.3f", effRate)}$currencySuffix", currentY + yOffset, true)
            yOffset += rowSpacing
            
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Invoice number:", invoiceData.invoiceNo, currentY + yOffset, true)
            yOffset += rowSpacing
            
            drawFieldRow(paint, textMuted, canvas, goldSecondary, textWhite, "Order:", if (isSellInv) "Sell Order" else "Buy Order", currentY + yOffset, true)
        }

        // The verification card sits at a fixed position whatever the card above
        currentY = 632f

        // ==========================================
        // 6. CRYPTOGRAPHIC VERIFICATION CARD
        // ==========================================
        val infoCardHeight = 118f
        // The notice card always occupies y 632–750, whichever details card was drawn above it.
        val infoRect = RectF(24f, currentY, pageWidth - 24f, currentY + infoCardHeight)
        paint.color = Color.rgb(18, 22, 28)
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(infoRect, 12f, 12f, paint)
        
        paint.color = borderGold
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        canvas.drawRoundRect(infoRect, 12f, 12f, paint)

        paint.style = Paint.Style.FILL
        paint.color = goldPrimary
        paint.textSize = 11f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("🛡️ CRYPTOGRAPHIC VERIFICATION & SECURITY NOTICE", 40f, currentY + 24f, paint)
        
        paint.color = textMuted
        paint.textSize = 9.5f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        canvas.drawText("• This invoice is electronically verified and issued by the official BTCW COINS hostinger engine.", 40f, currentY + 42f, paint)
        canvas.drawText("• All transactions are recorded on the decentralized blockchain / UPI instant payment gateway.", 40f, currentY + 57f, paint)
        canvas.drawText("• For any inquiries or payment verification assistance, please reach out to support@trading-desk.example.", 40f, currentY + 72f, paint)
        canvas.drawText("• Keep this invoice for your personal tax and transaction records.", 40f, currentY + 87f, paint)

        // Sets the footer baseline to 740, 10 points above the notice card's bottom edge at 750.
        // The second footer line then lands at 800, 42 points above the page bottom.
        currentY += infoCardHeight - 10f

        // ==========================================
        // 7. FOOTER SECTION
        // ==========================================
        paint.color = emeraldGreen
        paint.textSize = 11f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("APPROVED & DIGITALLY SIGNED: BTCW COINS FINANCE DESK", 40f, currentY, paint)
        
        paint.color = textMuted
        paint.textSize = 9f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        canvas.drawText("BTCW COINS • Official Trading Platform Live • https://trading-desk.example • Page 1 of 1", 110f, currentY + 60f, paint)

        // The page must be finished before writeTo. Nothing drawn on this canvas after this point
        // reaches the document.
        pdfDocument.finishPage(page)

        // Save PDF to disk
        var file: File? = null
        try {
            val invoiceDir = File(context.cacheDir, "invoices")
            if (!invoiceDir.exists()) {
                invoiceDir.mkdirs()
            }
            
            // Every character other than an ASCII letter, digit, underscore or hyphen becomes "_",
            // so "INV/12 3" is saved as "Invoice_INV_12_3.pdf". Equal numbers, or numbers that
            // differ only in replaced characters, map to the same file, and the later write
            // replaces the earlier one.
            val safeFileName = "Invoice_${invoiceData.invoiceNo.replace(Regex("[^a-zA-Z0-9_-]"), "_")}.pdf"
            file = File(invoiceDir, safeFileName)
            
            // use closes the stream even if writeTo throws. The document itself is closed
            // separately in both the success path and the catch path.
            FileOutputStream(file).use { pdfDocument.writeTo(it) }
            pdfDocument.close()
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            file = null
        }

        return file
    }

    /**
     * Draws a bold 12 point label at x 40 and its value at x 200 on the same baseline. The label
     * is muted; the value is gold when isGoldValue is set, otherwise white. Values longer than 45
     * characters are cut to 45 and given "...", so a 60-character address prints as 48 characters.
     * It leaves the shared Paint in FILL style with its own size, typeface and value colour, which
     * the caller's next block overrides.
     */
    private fun drawFieldRow(
        paint: Paint,
        textMuted: Int,
        canvas: Canvas,
        goldSecondary: Int,
        textWhite: Int,
        label: String,
        value: String,
        y: Float,
        isGoldValue: Boolean = false
    ) {
        paint.style = Paint.Style.FILL
        paint.color = textMuted
        paint.textSize = 12f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText(label, 40f, y, paint)
        
        paint.color = if (isGoldValue) goldSecondary else textWhite
        paint.textSize = 12f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        val maxLen = 45
        val printVal = if (value.length > maxLen) value.take(maxLen) + "..." else value
        canvas.drawText(printVal, 200f, y, paint)
    }

    /**
     * The authority is the package name plus ".fileprovider". FileProvider throws
     * IllegalArgumentException when no provider with that authority is configured to cover the
     * file's directory, and every caller catches it as a general Exception.
     */
    fun getFileUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
    }

    /**
     * Builds the subject and body from the same classification used in the PDF, attaches the file
     * only when it exists, and opens a chooser addressed to the profile email or, when that is
     * blank, the support address. Any exception, including a failed URI lookup, ends in a long
     * toast with the exception message. The deposit and withdrawal body repeats
     * getFullInvoiceText's lines and adds the attachment sentence, so the two texts have to be
     * changed together.
     */
    fun sendEmailInvoice(context: Context, user: UserProfile, invoiceData: InvoiceData, pdfFile: File?) {
        try {
            val targetEmail = user.email.ifBlank { "support@trading-desk.example" }
            val cleanId = user.id.ifBlank { "BTCW73737" }
            val cleanName = user.name.ifBlank { "Trader" }
            
            val isSellInv = invoiceData.invoiceNo.startsWith("INV-SELL") || invoiceData.transactionType.contains("SELL", ignoreCase = true)
            val isBuyInv = invoiceData.invoiceNo.startsWith("INV-BUY") || invoiceData.transactionType.contains("BUY", ignoreCase = true)
            val isDeposit = !isSellInv && !isBuyInv && (invoiceData.invoiceNo.startsWith("INV-DEP") || invoiceData.transactionType.contains("DEPOSIT", ignoreCase = true))
            // This is true for a deposit whose method names any of the listed network or crypto
            // tokens, case-insensitively, or whose masked account is blank or equals the literal
            // "•••• 5477". Withdrawals never set it.
            val isUsdOrCrypto = isDeposit && (invoiceData.networkOrMethod.contains("USD", ignoreCase = true) || invoiceData.networkOrMethod.contains("USDT", ignoreCase = true) || invoiceData.networkOrMethod.contains("TRC", ignoreCase = true) || invoiceData.networkOrMethod.contains("BEP", ignoreCase = true) || invoiceData.networkOrMethod.contains("ERC", ignoreCase = true) || invoiceData.networkOrMethod.contains("CRYPTO", ignoreCase = true) || (invoiceData.bankAccountMasked.isBlank() || invoiceData.bankAccountMasked == "•••• 5477"))
            val subject = if (isBuyInv) "Buy Order Invoice #${invoiceData.invoiceNo} - BTCW Coins" 
                          else if (isSellInv) "Sell Order Invoice #${invoiceData.invoiceNo} - BTCW Coins"
                          else if (isDeposit) "Deposit Success Invoice #${invoiceData.invoiceNo}: $${String.format(Locale.US, "%.2f", invoiceData.amountUsd)} USD (₹${String.format(Locale.US, "%,.2f", invoiceData.amountInr)}) - BTCW Coins"
                          else "Withdrawal Success Invoice #${invoiceData.invoiceNo}: $${String.format(Locale.US, "%.2f", invoiceData.amountUsd)} USD (₹${String.format(Locale.US, "%,.2f", invoiceData.amountInr)} INR) - BTCW Coins"
            
            val statusText = if (isBuyInv) "✓ Buy Order Invoice" else if (isSellInv) "✓ Sell Order Invoice" else if (isDeposit) "✓ deposit success" else "✓ withdrawal success"

            // For deposits, the masked account is shown only when the deposit is not USD or
            // crypto. For withdrawals, a blank or "•••• 5477" masked value falls back to the
            // profile account, keeping its last four characters, so "123456789012" becomes "••••
            // 9012". A profile number shorter than four characters is kept whole.
            val resolvedBank = if (isDeposit) {
                if (!isUsdOrCrypto && invoiceData.bankAccountMasked.isNotBlank() && invoiceData.bankAccountMasked != "•••• 5477") invoiceData.bankAccountMasked else ""
            } else {
                if (invoiceData.bankAccountMasked.isNotBlank() && invoiceData.bankAccountMasked != "•••• 5477") invoiceData.bankAccountMasked
                else if (user.bankAccountNo.isNotBlank()) "•••• ${user.bankAccountNo.takeLast(4)}" else ""
            }

            // Order emails carry only the five order lines, with no greeting and no attachment
            // sentence.
            val emailBody = if (isBuyInv || isSellInv) {
                val effRate = if (invoiceData.rate > 0) invoiceData.rate else 10.000
                buildString {
                    append("Unique ID: ${if (user.id.isNotBlank()) user.id else "BTCW73737"}\n")
                    append("Name: ${if (user.name.isNotBlank()) user.name else "Demo Trader"}\n")
                    val rateLabel = if (isSellInv) "Sell rate" else "Buy rate"
                    append("$rateLabel: $${String.format(Locale.US, "%.3f", effRate)} USD\n")
                    append("Invoice number: ${invoiceData.invoiceNo}\n")
                    append("Order: ${if (isSellInv) "Sell Order" else "Buy Order"}\n")
                }
            } else {
                buildString {
                    append("$statusText\n")
                    append("Dear ${cleanName}, your ${if (isDeposit) "deposit has been credited" else "withdrawal payout has been processed"} successfully.\n\n")
                    append("User unique ID:\t${cleanId}\n")
                    append("User name:\t${cleanName}\n")
                    append("INVOICE NUMBER:\t${invoiceData.invoiceNo}\n")
                    append("DATE & TIME:\t${invoiceData.dateTimeStr}\n")
                    if (isDeposit) {
                        append("Credited Amount (USD):\t$${String.format(Locale.US, "%.2f", invoiceData.amountUsd)} USD\n")
                        append("Amount  INR:\t₹${String.format(Locale.US, "%,.2f", invoiceData.amountInr)}\n")
                    } else {
                        append("Withdrawal Amount (USD):\t$${String.format(Locale.US, "%.2f", invoiceData.amountUsd)} USD\n")
                        append("Net Payout in INR:\t₹${String.format(Locale.US, "%,.2f", invoiceData.amountInr)} INR\n")
                    }
                    append("Payment Mode:\t${invoiceData.networkOrMethod}\n")
                    // A blank orderId falls back to txIdOrUtr, which is printed as given, even if
                    // it is blank too.
                    append("Order ID:\t${invoiceData.orderId.ifBlank { invoiceData.txIdOrUtr }}\n")
                    append("Payment Status:\t$statusText\n")
                    // This second check still matters: a profile account ending in 5477 produces
                    // "•••• 5477" in the withdrawal fallback above, and that line is dropped here.
                    if (resolvedBank.isNotBlank() && resolvedBank != "•••• 5477") {
                        append("Bank account no:\t$resolvedBank\n")
                    }
                    append("\nPortal: https://trading-desk.example\n")
                    append("Support: support@trading-desk.example\n\n")
                    append("Your official digital PDF Invoice has been attached to this email.\n")
                }
            }

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_EMAIL, arrayOf(targetEmail))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, emailBody)
                
                if (pdfFile != null && pdfFile.exists()) {
                    val fileUri = getFileUri(context, pdfFile)
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            val chooser = Intent.createChooser(intent, "Send Invoice via Gmail / Email")
            // The chooser gets NEW_TASK because context may not be an Activity, and starting an
            // activity from a non-Activity context requires that flag.
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(chooser)
            // The toast appears as soon as the chooser is launched, whether or not the user sends
            // anything.
            Toast.makeText(context, "Opening Gmail/Email with PDF Invoice...", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "Could not launch email: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns plain text with no trailing newline. Orders get five lines: ID, name, rate with the
     * same 10.0 fallback, invoice number and order side. Deposits and withdrawals get a greeting,
     * tab-separated detail rows, an optional bank line and the portal and support lines. Blank
     * names become "Demo Trader" in order text but "Trader" in the other text.
     */
    fun getFullInvoiceText(user: UserProfile, invoiceData: InvoiceData): String {
        val cleanId = user.id.ifBlank { "BTCW73737" }
        val ord = invoiceData.orderId.ifBlank { invoiceData.txIdOrUtr }
        
        val isSellInv = invoiceData.invoiceNo.startsWith("INV-SELL") || invoiceData.transactionType.contains("SELL", ignoreCase = true)
        val isBuyInv = invoiceData.invoiceNo.startsWith("INV-BUY") || invoiceData.transactionType.contains("BUY", ignoreCase = true)
        
        if (isSellInv || isBuyInv) {
            // Buy/Sell Order Card Text Format
            val effRate = if (invoiceData.rate > 0) invoiceData.rate else 10.000
            val rateLabel = if (isSellInv) "Sell rate" else "Buy rate"
            
            return buildString {
                append("Unique ID: ${if (user.id.isNotBlank()) user.id else "BTCW73737"}\n")
                append("Name: ${if (user.name.isNotBlank()) user.name else "Demo Trader"}\n")
                append("$rateLabel: $${String.format(Locale.US, "%.3f", effRate)} USD\n")
                append("Invoice number: ${invoiceData.invoiceNo}\n")
                append("Order: ${if (isSellInv) "Sell Order" else "Buy Order"}")
            }
        }

        // This check omits the order guard that the other methods use, because order invoices have
        // already returned above.
        val isDeposit = invoiceData.invoiceNo.startsWith("INV-DEP") || invoiceData.transactionType.contains("DEPOSIT", ignoreCase = true)
        val isUsdOrCrypto = isDeposit && (invoiceData.networkOrMethod.contains("USD", ignoreCase = true) || invoiceData.networkOrMethod.contains("USDT", ignoreCase = true) || invoiceData.networkOrMethod.contains("TRC", ignoreCase = true) || invoiceData.networkOrMethod.contains("BEP", ignoreCase = true) || invoiceData.networkOrMethod.contains("ERC", ignoreCase = true) || invoiceData.networkOrMethod.contains("CRYPTO", ignoreCase = true) || (invoiceData.bankAccountMasked.isBlank() || invoiceData.bankAccountMasked == "•••• 5477"))
        val statusText = if (isDeposit) "✓ deposit success" else "✓ withdrawal success"

        // Same bank selection as in sendEmailInvoice, so both texts show or hide the bank line for
        // the same inputs.
        val resolvedBank = if (isDeposit) {
            if (!isUsdOrCrypto && invoiceData.bankAccountMasked.isNotBlank() && invoiceData.bankAccountMasked != "•••• 5477") invoiceData.bankAccountMasked else ""
        } else {
            if (invoiceData.bankAccountMasked.isNotBlank() && invoiceData.bankAccountMasked != "•••• 5477") invoiceData.bankAccountMasked
            else if (user.bankAccountNo.isNotBlank()) "•••• ${user.bankAccountNo.takeLast(4)}" else ""
        }

        return buildString {
            append("$statusText\n")
            append("Dear ${user.name.ifBlank { "Trader" }}, your ${if (isDeposit) "deposit has been credited" else "withdrawal payout has been processed"} successfully.\n\n")
            append("User unique ID:\t${cleanId}\n")
            append("User name:\t${user.name.ifBlank { "Trader" }}\n")
            append("INVOICE NUMBER:\t${invoiceData.invoiceNo}\n")
            append("DATE & TIME:\t${invoiceData.dateTimeStr}\n")
            if (isDeposit) {
                append("Credited Amount (USD):\t$${String.format(Locale.US, "%.2f", invoiceData.amountUsd)} USD\n")
                append("Amount  INR:\t₹${String.format(Locale.US, "%,.2f", invoiceData.amountInr)}\n")
            } else {
                append("Withdrawal Amount (USD):\t$${String.format(Locale.US, "%.2f", invoiceData.amountUsd)} USD\n")
                append("Net Payout in INR:\t₹${String.format(Locale.US, "%,.2f", invoiceData.amountInr)} INR\n")
            }
            append("Payment Mode:\t${invoiceData.networkOrMethod}\n")
            append("Order ID:\t$ord\n")
            append("Payment Status:\t$statusText\n")
            if (resolvedBank.isNotBlank() && resolvedBank != "•••• 5477") {
                append("Bank account no:\t$resolvedBank\n")
            }
            append("\nPortal: https://trading-desk.example\n")
            append("Support: support@trading-desk.example")
        }
    }

    /**
     * With a non-blank phone, opens the SMS app addressed to that number with the full invoice
     * text in the "sms_body" extra. Otherwise, sends a plain-text ACTION_SEND without a chooser,
     * so the system decides how to pick the receiving app. Any exception shows a short toast.
     */
    fun sendSmsNotification(context: Context, user: UserProfile, invoiceData: InvoiceData) {
        try {
            // ifBlank here turns a whitespace-only phone into an empty string, so it takes the
            // ACTION_SEND branch.
            val cleanPhone = user.phone.ifBlank { "" }
            val smsMessage = getFullInvoiceText(user, invoiceData)
            
            val smsIntent = if (cleanPhone.isNotBlank()) {
                Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("smsto:$cleanPhone") 
                    putExtra("sms_body", smsMessage)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            } else {
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, smsMessage)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(smsIntent)
            Toast.makeText(context, "Opening SMS app with full invoice confirmation...", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "Could not open SMS: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the WhatsApp send URL with the full invoice text percent-encoded by Uri.encode. The
     * phone parameter is included only when digits remain after cleaning; without it, the user
     * picks the chat. Any exception shows a short toast.
     */
    fun sendWhatsAppNotification(context: Context, user: UserProfile, invoiceData: InvoiceData) {
        try {
            val fullText = getFullInvoiceText(user, invoiceData)
            // Clean phone number: remove any spaces/dashes/parentheses
            val cleanPhone = user.phone.replace(Regex("[^0-9]"), "")
            // Ensure country code is 91 for Indian numbers with 10 digits
            val targetPhone = if (cleanPhone.length == 10) "91$cleanPhone" else cleanPhone
            
            val url = if (targetPhone.isNotBlank()) {
                "https://api.whatsapp.com/send?phone=$targetPhone&text=${Uri.encode(fullText)}"
            } else {
                "https://api.whatsapp.com/send?text=${Uri.encode(fullText)}"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            Toast.makeText(context, "Opening WhatsApp with full invoice details...", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "WhatsApp error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the file in a PDF viewer through a chooser. The read grant on the inner intent lets
     * the chosen viewer read the content URI, and the chooser itself only needs NEW_TASK. Any
     * exception, including a failed URI lookup, shows the viewer-missing toast with the exception
     * message.
     */
    fun openPdf(context: Context, pdfFile: File) {
        try {
            val uri = getFileUri(context, pdfFile)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(intent, "Open PDF Invoice")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(chooser)
        } catch (e: Exception) {
            Toast.makeText(context, "No PDF viewer app installed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Orders share getFullInvoiceText, which uses user and falls back to placeholders when given
     * the default empty-constructor profile. Deposits and withdrawals share a short summary built
     * only from invoiceData, so user does not affect them. The MIME type is PDF when the file
     * exists and plain text otherwise, with the subject and text sent in both cases.
     */
    fun shareInvoice(context: Context, invoiceData: InvoiceData, pdfFile: File?, user: UserProfile = UserProfile()) {
        try {
            val isSellInv = invoiceData.invoiceNo.startsWith("INV-SELL") || invoiceData.transactionType.contains("SELL", ignoreCase = true)
            val isBuyInv = invoiceData.invoiceNo.startsWith("INV-BUY") || invoiceData.transactionType.contains("BUY", ignoreCase = true)
            
            val shareText = if (isSellInv || isBuyInv) {
                getFullInvoiceText(user, invoiceData)
            } else {
                val invoiceNo = invoiceData.invoiceNo
                val transactionType = invoiceData.transactionType
                // amountUsd always has two decimal places and a dot separator, so 50 prints as
                // "Amount: $50.00 USD".
                val amountUsd = "${String.format(Locale.US, "%.2f", invoiceData.amountUsd)}"
                val status = invoiceData.status
                val dateTimeStr = invoiceData.dateTimeStr
                
                "📄 Official BTCW COINS Transaction Invoice #$invoiceNo\n" +
                "Type: $transactionType\n" +
                "Amount: $$amountUsd USD\n" +
                "Status: $status\n" +
                "Time: $dateTimeStr\n" +
                "Website: https://trading-desk.example"
            }

            val subjectText = when {
                isBuyInv -> "Buy Order Invoice #${invoiceData.invoiceNo}"
                isSellInv -> "Sell Order Invoice #${invoiceData.invoiceNo}"
                else -> "BTCW COINS Invoice #${invoiceData.invoiceNo}"
            }

            val intent = Intent(Intent.ACTION_SEND).apply {
                if (pdfFile != null && pdfFile.exists()) {
                    type = "application/pdf"
                    val fileUri = getFileUri(context, pdfFile)
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    type = "text/plain"
                }
                putExtra(Intent.EXTRA_SUBJECT, subjectText)
                putExtra(Intent.EXTRA_TEXT, shareText)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // Like the other launchers, the chooser gets NEW_TASK so it can start from a
            // non-Activity context.
            val chooser = Intent.createChooser(intent, "Share Invoice")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(chooser)
        } catch (e: Exception) {
            Toast.makeText(context, "Share error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Produces a two-digit day, an English three-letter month, a four-digit year and 12-hour time
     * with seconds and an AM/PM marker, in the device's default time zone. A new SimpleDateFormat
     * is made on each call because that class is not thread-safe.
     */
    fun getCurrentFormattedDateTime(): String {
        val sdf = SimpleDateFormat("dd-MMM-yyyy, hh:mm:ss a", Locale.US)
        return sdf.format(Date())
    }

    fun generateInvoiceNumber(): String {
        // Draws from 100000 to 999999 inclusive, so the number always has six digits but can
        // repeat. A repeated number makes generateInvoicePdf write to the same file name as
        // before.
        val rand = (100000..999999).random()
        return "INV-BTCW-$rand"
    }
}
