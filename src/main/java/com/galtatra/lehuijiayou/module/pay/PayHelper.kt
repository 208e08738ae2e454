/*
 * Runs an Alipay payment on a new background thread and reports the outcome to a
 * DataChangeObserver. Each apay call creates its own Handler, then starts a thread that blocks in
 * PayTask.payV2 and posts the returned map back as a Message. handleMessage then turns that map
 * into a PayResult and passes it to the observer.
 */
package com.galtatra.lehuijiayou.module.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message

import cn.jx.android.util.DataChangeObserver

import com.alipay.sdk.app.PayTask

object PayHelper {
    lateinit var mHandler: Handler

    fun apay(orderInfo: String?, activity: Activity?, changeObserver: DataChangeObserver<PayResult>) {
        // Handler() binds to the calling thread's Looper, so apay must be called from a thread
        // that has one, and the observer is notified on that thread.
        @SuppressLint("HandlerLeak") val handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val rawResult = msg.obj as Map<String, String>
                val payResult = PayResult()
                payResult.resultStatus = rawResult["resultStatus"]
                payResult.result = rawResult["result"]
                payResult.memo = rawResult["memo"]
                // Alipay reports a successful payment with status "9000"
                payResult.pay_state = (payResult.resultStatus == "9000")
                changeObserver.onDataChanged(payResult)
            }
        }
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            handler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    class PayResult {
        var resultStatus: String? = null
        var result: String? = null
        var memo: String? = null
        var pay_state: Boolean? = null
    }
}
