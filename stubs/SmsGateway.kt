// Stand-in for the SMS delivery service, which can't be reached here: instead of sending the text
// it writes it to the log (tag "SmsGateway"), where a run or a test reads the code.
package com.example.data.network

import android.util.Log

object SmsGateway {
    fun send(to: String, text: String): Boolean {
        Log.i("SmsGateway", "to=$to text=$text")
        return true
    }
}
