/*
 * Builds the user profile screen. initView registers clickable views, fills a menu list from
 * paired icon and title resource arrays, and sizes the background and invite views from the screen
 * width. Each onResume refetches the user and the banner list through settingViewModel, then
 * refreshes the header, the agent entries and the invite image. Taps go through onClick or
 * menuItemClickListener to activities, a station provider or dialogs, and the invite-code dialog
 * encodes a fetched URL as a QR bitmap off the main thread. An agent value of 2 decides which
 * agent entry shows and whether ll_us_order opens.
 */
package com.galtatra.lehuijiayou.module.me.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.jx.android.base.lazy.BaseLazyFragment_v120
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import cn.qhkj.lehuijiayou.api.station.IStationProvider

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.base.ui.ConfigModel
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.bean.Banner
import com.galtatra.lehuijiayou.module.me.ui.broker.ShowActivity
import com.galtatra.lehuijiayou.module.me.ui.broker.StatisticalActivity
import com.galtatra.lehuijiayou.module.me.ui.order.OrderListActivity
import com.galtatra.lehuijiayou.module.me.ui.order.UsOrderActivity
import com.galtatra.lehuijiayou.module.me.vm.SettingViewModel

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.lm_fragment_me.*

class MeFragment: BaseLazyFragment_v120() {

    // Created on first access through activity!!, so the first use must happen while the fragment
    // is attached; onResume and showInviteCode are the callers.
    val settingViewModel by lazy {
        SettingViewModel(activity!!)
    }

    // Also lazy and tied to the attached activity; only the third menu item uses it.
    val configModel: ConfigModel by lazy {
        ConfigModel(activity!!)
    }

    companion object {
        /**
         * Puts the tag into the arguments under the key "TAG"; nothing in this class reads it
         * back.
         */
        fun getInstance(tag: String): Fragment {
            var fragment = MeFragment()
            var bundle = Bundle()
            bundle.putString("TAG", tag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initLayout(): Int = R.layout.lm_fragment_me

    override fun initView(savedInstanceState: Bundle?) {
        // These are the ids that onClick switches on, so a new clickable view needs both an entry
        // here and a branch there.
        addClickViews(
            R.id.iv_me_qrcode,
            R.id.iv_me_setting,
            R.id.ll_me_order,
            R.id.ll_us_order,
            R.id.cl_head,
            R.id.fl_dl,
            R.id.fl_yj,
            R.id.tv_me_invite)

        // Icons and titles are paired by index. The row count comes from the icon array, so the
        // title array needs at least as many entries or titles[position] throws.
        var array = resources.obtainTypedArray(R.array.sm_me_menu_icos)
        var titles = resources.getStringArray(R.array.sm_me_menu_titles)
        rv_me_menu.layoutManager = LinearLayoutManager(context)
        // The item data is unused; each row is built only from its position.
        var adapter = object: BaseRecyclerAdapter<Any>(R.layout.lm_item_me_menu) {
            override fun onBindHolder(holder: BaseViewHolder, data: Any?, position: Int) {
                // getResourceId falls back to -1 when an entry is not a resource.
                holder.itemView.findViewById<ImageView>(R.id.iv_item_menu_ico).setImageResource(array.getResourceId(position, -1))
                holder.setText(R.id.tv_item_menu_title, titles[position])

                holder.itemView.findViewById<View>(R.id.view_group_line).visibility = View.GONE
                // The last row hides its divider with INVISIBLE rather than GONE, so it keeps the
                // same height as the other rows.
                holder.itemView.findViewById<View>(R.id.view_line).visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
            }

            override fun getItemCount(): Int {
                return array.length();
            }
        }
        // Menu positions map to the branches in menuItemClickListener, so reordering the resource
        // arrays means reordering those branches too.
        adapter.setOnItemClickListener(menuItemClickListener)
        rv_me_menu.adapter = adapter
        // With nested scrolling off, the list moves with its outer scrolling container instead of
        // scrolling by itself.
        rv_me_menu.isNestedScrollingEnabled = false

        // Background images keep the 1500x982 aspect ratio of the artwork
        iv_bg1.layoutParams.height = (DeviceUtil.getWight(mContext) * 982f / 1500f).toInt()
        iv_bg1.requestLayout()

        // Example: a 1080 px wide screen gives 1080 * 982 / 1500 = 707.04, which truncates to 707
        // px.
        iv_bg2.layoutParams.height = (DeviceUtil.getWight(mContext) * 982f / 1500f).toInt()
        iv_bg2.requestLayout()

        // Once laid out, align the second background with the top of the screen above the refresh layout
        iv_bg2.post {
            // Posting defers this until after layout, so srl_refresh.y holds its measured offset.
            // The negative margin lifts iv_bg2 by that offset, and fl_bg1 gets exactly that
            // height.
            val params = iv_bg2.layoutParams as FrameLayout.LayoutParams
            params.topMargin = -srl_refresh.y.toInt()
            iv_bg2.layoutParams = params
            fl_bg1.layoutParams.height = srl_refresh.y.toInt()
            fl_bg1.requestLayout()
        }
        // Sets the default height: screen width minus 30 dp, scaled by 147/702. At 1080 px and
        // density 3 this is (1080 - 90) * 147 / 702 = 207.3, so 207 px. The banner callback in
        // onResume replaces it once an image loads.
        tv_me_invite.layoutParams.height = ((DeviceUtil.getWight(mContext) - 30 * DeviceUtil.getDensity(mContext)) * 147 / 702).toInt()
        tv_me_invite.requestLayout()
    }

    val menuItemClickListener: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Position 0 gets the IStationProvider implementation from the router and opens the
            // collected stations.
            if (position == 0) {
                JXRouter.getInstance().navigation(IStationProvider::class.java).toCollectStation(mContext)
            } else if (position == 1) {
                var intent = Intent(mContext, InviteActivity::class.java)
                startActivity(intent)
            } else if (position == 2) {
                // Fetches article "11" as a JSON string; its "title" and "content" fields build
                // the dialog text.
                configModel.article("11", object : APISubscriber<String>() {
                    override fun onNext(t: String) {
                        var dataJson = JSON.parseObject(t)
                        var title = dataJson.getString("title")
                        var content = dataJson.getString("content")
                        // Strip the HTML markup to get the plain phone number
                        var strClear = content.replace(".*?<body.*?>(.*?)<\\/body>".toRegex(), "$1")
                        // Removes every remaining opening or closing tag.
                        strClear = strClear.replace("</?[a-zA-Z]+[^><]*>".toRegex(),"")
                        // A literal, case-sensitive removal of any leftover paragraph tags.
                        strClear = strClear.replace("<p>","",false)
                        strClear = strClear.replace("</p>","",false)
                        Log.d(TAG, "onNext: strClear=" + strClear)

                        // The dialog shows the title and the stripped text. Cancelling it requires
                        // a button, because outside touches are disabled.
                        var dialog = AppDialog.Builder(mContext)
                            .setMessage("$title：$strClear")
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("去拨打", object : DialogInterface.OnClickListener{
                                override fun onClick(di: DialogInterface?, which: Int) {
                                    di!!.dismiss()
                                    // ACTION_DIAL only opens the dialer with the number filled in.
                                    // Any exception from starting it is caught and ignored, and
                                    // the dialog is already dismissed.
                                    try {
                                        val intent = Intent(Intent.ACTION_DIAL)
                                        intent.data = Uri.parse("tel:" + strClear)
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                    }
                                }
                            }).setNegativeButton("取消", object : DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog!!.dismiss()
                                }
                            }).create()
                        dialog.show()
                    }
                })
            } else if (position == 3) {
                var intent = Intent(mContext, MassegActivity::class.java)
                startActivity(intent)
            } else if (position == 4) {
                var intent = Intent(mContext, SettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from UserInfoActivity or SettingActivity shows fresh
        // data.
        settingViewModel.userInfo(object : APISubscriber<UserBean.User>(){
            override fun onNext(t: UserBean.User) {
                // apply runs before the assignment, so the token is read from the user still
                // cached and carried over. If no user was cached, the token becomes null.
                UserHelper.getInstance().user = t.apply {
                    token = UserHelper.getInstance().user?.token
                }

                tv_me_name.text = UserHelper.getInstance().user?.nickname
                tv_me_phone.text = UserHelper.getInstance().user?.mobile
                ImgLoader.loadImg(ic_me_head, UserHelper.getInstance().user?.avatar, R.mipmap.bg_default_avatar)
                // Agent 2 shows fl_yj and hides fl_dl; null or any other value does the reverse,
                // so exactly one of the two is visible.
                fl_yj.visibility = if (t.agent != null && t.agent == 2) View.VISIBLE else View.GONE
                fl_dl.visibility = if (t.agent != null && t.agent == 2) View.GONE else View.VISIBLE
            }

        })

        // Only the first banner is used. An empty list keeps the placeholder background and the
        // default height set in initView.
        settingViewModel.banner(false, 5, object : APISubscriber<List<Banner>>() {
            override fun onNext(t: List<Banner>) {
                if (t.size > 0) {
                    Glide.with(tv_me_invite.context)
                        .asBitmap()
                        .load(t[0].image)
                        .apply(RequestOptions()
                            .placeholder(R.mipmap.lm_bg_me_invite)
                            .error(R.mipmap.lm_bg_me_invite))
                        .into(object : CustomTarget<Bitmap>() {
                            // Left empty because the bitmap is only kept as the view background.
                            override fun onLoadCleared(placeholder: Drawable?) {

                            }

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                Log.d(TAG, "onResourceReady: ")

                                // Uses the same width as initView but takes the image's own aspect
                                // ratio. Example: a 750x150 image at 1080 px and density 3 gives
                                // 990 * 150 / 750 = 198 px.
                                tv_me_invite.layoutParams.height = ((DeviceUtil.getWight(mContext) - 30 * DeviceUtil.getDensity(mContext)) * resource.height / resource.width).toInt()
                                tv_me_invite.requestLayout()
                                tv_me_invite.background = BitmapDrawable(mContext.resources, resource)
                            }
                        })
                }
            }
        })

    }

    override fun onClick(v: View?) {
        // The base class handles the click first, then this class dispatches on the view id.
        super.onClick(v)
        when(v?.id) {
            R.id.iv_me_qrcode -> showInviteCode()
            R.id.iv_me_setting -> startActivity(Intent(mContext, SettingActivity::class.java))
            R.id.cl_head -> startActivity(Intent(mContext, UserInfoActivity::class.java))
            R.id.ll_me_order -> startActivity(Intent(mContext, OrderListActivity::class.java))
            R.id.ll_us_order -> {
                // A null agent or any value other than 2 shows a toast instead of opening
                // UsOrderActivity.
                if (UserHelper.getInstance().user?.agent == null || UserHelper.getInstance().user?.agent != 2) {
                    UiUtil.showToast("您还未申请成为代理商!")
                } else {
                    startActivity(Intent(mContext, UsOrderActivity::class.java))
                }
            }
            R.id.fl_dl -> startActivity(Intent(mContext, ShowActivity::class.java))
            R.id.fl_yj -> startActivity(Intent(mContext, StatisticalActivity::class.java))
            R.id.tv_me_invite -> startActivity(Intent(mContext, InviteActivity::class.java))
        }
    }

    // The dialog is shown at once with its layout defaults. The code text and the QR image fill in
    // when the inviteCode response arrives, and views are looked up on the dialog, not on the
    // fragment.
    fun showInviteCode() {
        var dialog = AppDialog.Builder(mContext)
            .setContentView(LayoutInflater.from(mContext).inflate(R.layout.lm_dialog_invite, null, false))
            .create(R.style.base_dialog_app)
        dialog.show()

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }

        settingViewModel.inviteCode(object : APISubscriber<String>(){
            override fun onNext(t: String) {
                var dataJson = JSON.parseObject(t)
                // The response's "code" field is shown as text, and its "url" field is what gets
                // encoded.
                dialog.findViewById<TextView>(R.id.tv_qrcode).text = dataJson.getString("code")

                var imgView = dialog.findViewById<ImageView>(R.id.iv_qrcode)
                var url = dataJson.getString("url")
                createPayCode(imgView, url)
            }
        })
    }

    // Encoding runs on the io scheduler and the bitmap is set on the main thread. The size comes
    // from imgView.height when encoding starts, so the view must already be laid out; the dialog
    // is shown before the request for that reason.
    fun createPayCode(imgView: ImageView, content: String) {
        Observable.create(ObservableOnSubscribe<Bitmap> {
            emitter ->

            var logo = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
            // The QR code is a square whose side equals the image view's height in pixels, drawn
            // in black with the app logo as the logo argument.
            emitter.onNext(QRCodeEncoder.syncEncodeQRCode(content, imgView.height, Color.BLACK, logo))
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { imgView.setImageBitmap(it) })
    }
}
