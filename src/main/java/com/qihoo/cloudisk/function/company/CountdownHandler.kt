/*
 * Runs on the looper it is given, posting itself one empty message per second and writing straight
 * to the activity's captcha button; sendCaptcha starts it with a single message.
 */
package com.qihoo.cloudisk.function.company

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.TextView
import com.qihoo.cloudisk.R

/**
 * Counts the captcha button down once per second and re-enables it at zero.
 */
@SuppressLint("HandlerLeak")
class CountdownHandler(private var countdown: Int, private var activity: CompanyInfoActivity , looper: Looper) :
    Handler(looper) {
    override fun handleMessage(msg: Message) {
        // Decrements before drawing, so a start of 120 shows 119 at the first message; only a
        // nonzero count schedules the next, so the chain ends on zero, and a count already at zero
        // does nothing.
        if (countdown > 0) {
            countdown--
            activity.findViewById<TextView>(R.id.btnSendCaptcha).text = "剩余${countdown}秒"
            if (countdown == 0) {
                activity.findViewById<TextView>(R.id.btnSendCaptcha).text = "发送验证码"
                activity.findViewById<TextView>(R.id.btnSendCaptcha).setEnabled(true)
            } else {
                this.sendEmptyMessageDelayed(0, 1000)
            }
        }
    }
}
