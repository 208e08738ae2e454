package com.galtatra.lehuijiayou.module.base.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.UiUtil

import com.alibaba.fastjson.JSON
import com.galtatra.lehuijiayou.module.base.R

/**
 * Shows an article or a web page. Extras: "web_title" (the title), "web_tag_key" (an article id:
 * its HTML content is shown), "web_url" (a page loaded in the WebView). Only the view in use is
 * shown.
 */
class CommWebActivity : BaseActivity() {

    val configModel by lazy { ConfigModel(this) }

    override fun initLayout(): Int {
        return R.layout.lb_activity_comm_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        title = intent.getStringExtra("web_title")
        val tvContent = findViewById<TextView>(R.id.tv_web_content)
        val wvWeb = findViewById<WebView>(R.id.wv_web)
        val url = intent.getStringExtra("web_url")
        // A non-null web_url wins, so the article request is never made. The text's parent
        // container is hidden, not just the text.
        if (url != null) {
            (tvContent.parent as View).visibility = View.GONE
            wvWeb.webViewClient = WebViewClient()
            wvWeb.loadUrl(url)
        } else {
            wvWeb.visibility = View.GONE
            configModel.article(intent.getStringExtra("web_tag_key"), object : APISubscriber<String>() {
                override fun onNext(t: String) {
                    // The reply must be a JSON object; only its content field is shown, as HTML.
                    tvContent.text = UiUtil.loadHtmlL(JSON.parseObject(t).getString("content"))
                }
            })
        }
    }
}
