/*
 * Shows an invite screen whose picture and share title come from the first banner returned by
 * settingViewModel.banner(4, ...), and lets the user share an invite link built from the current
 * user's invite code. initView starts the request. Only when at least one banner arrives does it
 * set the banner field, load the image, and show and register the share button. onClick then reads
 * that field and the image as currently displayed to build the share card, so sharing depends on
 * the banner response having arrived first.
 */
package com.galtatra.lehuijiayou.module.me.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.UiUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.bean.Banner
import com.galtatra.lehuijiayou.module.me.vm.SettingViewModel
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class InviteActivity : BaseActivity() {
    /**
     * Set from the first element of a non-empty response; stays null if the list is empty, and
     * then the share button is never shown.
     */
    var banner: Banner? = null
    /**
     * Created lazily on first use, which is the banner request in initView.
     */
    val settingViewModel by lazy {
        SettingViewModel(this)
    }

    override fun initLayout(): Int {
        return R.layout.lm_activity_me_invite
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("邀请好友")
        // Requests banners with the argument 4; the rest of the screen setup happens in the
        // callback on the returned list.
        settingViewModel.banner(4, object : APISubscriber<List<Banner>>() {
            override fun onNext(t: List<Banner>) {
                if (t.size > 0) {
                    banner = t[0]
                    // Loaded as a Bitmap into a custom target rather than straight into the view,
                    // so the pixel size is known and the view height can be set from it; the
                    // placeholder and the error image are the same resource.
                    Glide.with(findViewById<ImageView>(R.id.iv_img).context)
                            .asBitmap()
                            .load(t[0].image)
                            .apply(RequestOptions().placeholder(R.mipmap.lm_ic_yq).error(R.mipmap.lm_ic_yq))
                            .into(object : CustomTarget<Bitmap>() {
                                // Left empty, so the view keeps whatever bitmap onResourceReady
                                // last set.
                                override fun onLoadCleared(placeholder: Drawable?) {

                                }

                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    findViewById<ImageView>(R.id.iv_img).setImageBitmap(resource)
                                    // For example, a 1080-wide screen and a 750×1500 bitmap give a
                                    // height of 1080*1500/750 = 2160; multiplying before dividing
                                    // keeps the precision of the division.
                                    val layoutParams = findViewById<ImageView>(R.id.iv_img).layoutParams
                                    // Scale the height to the screen width, keeping the image's aspect ratio
                                    layoutParams.height = (DeviceUtil.getWight(mContext) * resource.height / resource.width).toInt();
                                    findViewById<ImageView>(R.id.iv_img).requestLayout()
                                }
                            })
                    // Click handling and visibility are enabled only once a banner exists, so
                    // onClick runs only after banner has been set.
                    addClickViews(R.id.btn_share_sure)
                    findViewById<Button>(R.id.btn_share_sure).setVisibility(View.VISIBLE)
                }
            }

        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.btn_share_sure) {
            // The link carries the logged-in user's invite code. The title comes from the loaded
            // banner, and the thumbnail is a bitmap captured from iv_img as it is currently drawn,
            // which is the placeholder if the remote image has not arrived yet.
            val umWeb = UMWeb("http://www.invite-site.example/register.html?code=" + UserHelper.getInstance().user!!.invite_code)
            umWeb.setTitle(banner?.title)
            umWeb.setDescription("为车主提供更便捷更优惠的加油服务")
            umWeb.setThumb(UMImage(mContext, UiUtil.getViewBitmap(findViewById<ImageView>(R.id.iv_img))))
            // Opens the share panel with only the two WEIXIN targets. Every callback logs, and
            // only errors and cancellation also show a toast.
            ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(umWeb).setCallback(object : UMShareListener {
                        override fun onStart(p0: SHARE_MEDIA?) {
                            Log.d(TAG, "onStart: ")
                        }

                        override fun onResult(p0: SHARE_MEDIA?) {
                            Log.d(TAG, "onResult: ")
                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                            Log.d(TAG, "onError: " + p1!!.message)
                            UiUtil.showToast(p1.message)
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {
                            Log.d(TAG, "onCancel: ")
                            UiUtil.showToast("分享已取消");
                        }

                    }).open()
        }
    }

}
