package com.galtatra.lehuijiayou.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galtatra.lehuijiayou.module.pay.PayHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat returns the pay result here (its fixed <package>.wxapi.WXPayEntryActivity). The result's
 * errCode goes as msg.what to the handler the paying screen left in PayHelper.mHandler (0 paid,
 * anything else failed), then this screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // setIntent first, so later getIntent calls see the redelivered intent rather than the one
        // that created this screen.
        api.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A null response or one of another type sends nothing, but the screen still closes.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayHelper.mHandler.sendEmptyMessage(resp.errCode)
        }
        finish()
    }
}
