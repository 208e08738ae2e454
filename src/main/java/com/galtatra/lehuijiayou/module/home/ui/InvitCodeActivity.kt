/*
 * Shows the user's invitation card as an endless, swipeable pager of banner pages, each with a QR
 * code of the invite URL, and shares the card on screen. initView works out the URL from the
 * launching intent or the logged-in user's invite code, then asks HomeModel for banners. Only when
 * banners arrive does initBanner build the pager and show the toolbar share button. Each page tags
 * its root view with its position, so onClick can find the current page and turn its card into a
 * bitmap. createPayCode encodes QR codes on an IO thread and sets them on the main thread.
 */
package com.galtatra.lehuijiayou.module.home.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.jx.android.base.BaseActivity
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.viewpager.BasePagerAdapter

import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.home.R
import com.galtatra.lehuijiayou.module.home.bean.Banner
import com.galtatra.lehuijiayou.module.home.vm.HomeModel
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class InvitCodeActivity : BaseActivity() {
    /**
     * The invite URL that every page's QR code encodes; it is set in initView before any banner
     * request can return.
     */
    private var invitocdeUrl: String? = null
    private var banners: List<Banner>? = null
    fun getInvitocdeUrl(): String? = invitocdeUrl
    fun setInvitocdeUrl(invitocdeUrl: String?) {
        this.invitocdeUrl = invitocdeUrl
    }

    fun getBanners(): List<Banner>? = banners
    fun setBanners(banners: List<Banner>?) {
        this.banners = banners
    }

    val homeModel: HomeModel by lazy { HomeModel(this) }
    override fun initLayout(): Int {
        return R.layout.lh_activity_invitcode
    }

    override fun initView(savedInstanceState: Bundle?) {
        title = "我的邀请码"
        // The intent extra "tag" takes priority; when it is null or empty, the URL is built from
        // the current user's invite_code, so a user is expected to be present on that path.
        invitocdeUrl = intent.getStringExtra("tag")
        if (StringUtil.isEmpty(invitocdeUrl)) {
            invitocdeUrl =
                "http://www.app.example/register.html?code=" + (UserHelper.getInstance().user!!.invite_code)
        }
        // The pager and share button exist only after this callback delivers banners; until then
        // the screen has no cards to swipe or share.
        homeModel.banner(3, object : APISubscriber<List<Banner>>() {
            override fun onNext(t: List<Banner>) {
                initBanner(t)
            }
        })
    }

    fun initBanner(t: List<Banner>) {
        banners = t
        val vp: ViewPager = findViewById(R.id.vp)
        vp.adapter = object : BasePagerAdapter<String?>() {
            override fun onBindView(container: ViewGroup, data: String?, position: Int): View {
                val v: View = layoutInflater.inflate(R.layout.lh_item_activity_invitcode, null)
                // onClick uses this tag with findViewWithTag(currentItem) to find the page now on
                // screen.
                v.tag = position
                val img: ImageView = v.findViewById(R.id.img)
                val imgCodeView: ImageView = v.findViewById(R.id.imgCodeView)
                // Pages wrap around the list: with 3 banners, position 7 loads banner 7 % 3 = 1,
                // the second one; with an empty list, an empty URL is passed and lm_bg_111 is the
                // placeholder.
                ImgLoader.loadImg(
                    img,
                    if (t.size == 0) "" else t.get(position % t.size).image,
                    R.mipmap.lm_bg_111
                )
                // Height is (screen width − 70 × density) × 543 / 305, truncated; for example, a
                // 1080 px wide screen at density 3 gives (1080 − 210) × 543 / 305 ≈ 1548.9, so
                // 1548 px.
                img.getLayoutParams().height = ((DeviceUtil.getWight(mContext) - (70 * DeviceUtil.getDensity(
                    mContext
                ))) * 543 / 305).toInt()
                img.requestLayout()
                // Each bind starts a new QR encode of the same URL, so pages that are recreated
                // encode again.
                createPayCode(imgCodeView, invitocdeUrl!!)
                return v
            }

            // Effectively endless paging; pages wrap around the banner list
            override fun getCount(): Int {
                return Int.MAX_VALUE
            }
        }
        // Keeps three pages on each side of the current one alive instead of rebuilding them,
        // which also avoids repeating their QR encodes.
        vp.offscreenPageLimit = 3
        val tv_toolbar_right: TextView = findViewById(R.id.tv_toolbar_right)
        tv_toolbar_right.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.lm_home_yqm, 0, 0, 0)
        tv_toolbar_right.visibility = View.VISIBLE
        // Registers the share button with BaseActivity so that its taps reach onClick below.
        addClickViews(R.id.tv_toolbar_right)
    }

    fun createPayCode(imgView: ImageView, content: String) {
        // The encode runs on Schedulers.io() and the bitmap is applied on the main thread; its
        // size is 120 dp in pixels, for example 360 px at density 3.
        Observable.create(object : ObservableOnSubscribe<Bitmap?> {
            override fun subscribe(e: ObservableEmitter<Bitmap?>) {
                e.onNext(
                    QRCodeEncoder.syncEncodeQRCode(
                        content,
                        (120 * DeviceUtil.getDensity(mContext)).toInt(),
                        Color.BLACK
                    )
                )
                e.onComplete()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Consumer<Bitmap?> {
            @Throws(Exception::class)
            override fun accept(bitmap: Bitmap?) {
                imgView.setImageBitmap(bitmap)
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            when (v.getId()) {
                R.id.tv_toolbar_right -> {
                    val vp: ViewPager = findViewById(R.id.vp)
                    // Finds the visible page by the position tag set in onBindView, and then its
                    // image view.
                    var card: View = vp.findViewWithTag<View>(vp.getCurrentItem()).findViewById(R.id.img)
                    // Share the whole page card (image plus QR code), not just the image
                    card = card.getParent() as View
                    val image: UMImage = UMImage(mContext, UiUtil.getViewBitmap(card))
                    // The shared image serves as its own thumbnail.
                    image.setThumb(image)
                    ShareAction(this)
                        .withMedia(image)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(object : UMShareListener {
                            override fun onStart(p0: SHARE_MEDIA?) {
                                Log.d(TAG, "onStart: ")
                            }

                            override fun onResult(p0: SHARE_MEDIA?) {
                                Log.d(TAG, "onResult: ")
                            }

                            // The error's message is both logged and shown to the user as a toast.
                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                Log.d(TAG, "onError: " + p1!!.message)
                                UiUtil.showToast(p1.message)
                            }

                            override fun onCancel(p0: SHARE_MEDIA?) {
                                Log.d(TAG, "onCancel: ")
                                UiUtil.showToast("分享已取消")
                            }
                        })
                        .open()
                }
                else -> {
                }
            }
        }
    }
}
