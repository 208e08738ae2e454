/*
 * Shows and edits the signed-in user's profile: nickname, gender, avatar and a VIP expiry row.
 * initView fills the views from the user cached in UserHelper. onClick then routes each tap to a
 * bottom gender dialog, a nickname submit, or a storage-permission check that opens the gallery.
 * The picked image returns in onActivityResult, where it is compressed with Luban and uploaded.
 * The returned url is then saved as the avatar through SettingViewModel.modifyInfo.
 */
package com.galtatra.lehuijiayou.module.me.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import cn.jx.android.base.BaseActivity
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.FileUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.TimeUtil
import cn.jx.android.util.UiUtil
import com.alibaba.fastjson.JSON
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.vm.SettingViewModel
import java.io.File
import kotlinx.android.synthetic.main.lm_activity_userinfo.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UserInfoActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.lm_activity_userinfo
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("个人资料")
        tv_toolbar_right.text = "确定"
        // Registers these ids so their taps arrive in onClick below.
        addClickViews(R.id.iv_head, R.id.edt_name, R.id.fl_setting_yhfk, R.id.tv_toolbar_right)
        edt_name.setText(UserHelper.getInstance().user?.nickname)
        // Only gender 1 shows 男; any other value, including a missing user, shows 女.
        tv_xb.text = if (UserHelper.getInstance().user?.gender == 1) "男" else "女"
        ImgLoader.loadImg(iv_head, UserHelper.getInstance().user?.avatar, R.mipmap.bg_default_avatar)

        // The cache row is reused for VIP status and is visible only when vip equals 1.
        fl_setting_cleanCache.visibility =
            if (UserHelper.getInstance().user?.vip == 1)
                View.VISIBLE
            else
                View.GONE
        // vip_end is treated as seconds and scaled to milliseconds, e.g. 1700000000 becomes
        // 1700000000000. The !! throws when the user or vip_end is null, even if the row is
        // hidden.
        tv_setting_des_cache.text =
            "有效期至" + TimeUtil.getTimeYMDHMS(UserHelper.getInstance().user?.vip_end!!.toLong() * 1000)
        // Attached after the initial setText, so filling the field does not reveal the confirm
        // button. Later changes do, including the reset in the nickname error handler.
        edt_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tv_toolbar_right.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_head -> {
                // Passes the request code that onActivityResult checks before handling the picked
                // image.
                chickPermis(RC_CHOOSE_PHOTO)
            }
            R.id.edt_name -> {
            }
            R.id.fl_setting_yhfk -> {
                val dialog = AppDialog.Builder(mContext)
                    .setContentView(
                        LayoutInflater.from(mContext)
                            .inflate(R.layout.ls_dialog_select_xb, null, false)
                    )
                    .create(R.style.bottom_dialog_app)
                dialog.window?.setGravity(Gravity.BOTTOM)

                val lp = dialog.window!!.attributes
                // Stretches the dialog to the full screen width in pixels.
                lp.width = resources.displayMetrics.widthPixels
                dialog.show()
                dialog.findViewById<View>(R.id.nan).setOnClickListener {
                    dialog.dismiss()
                    // Sends gender as the string "1" or "2". The label changes only in onNext,
                    // after the server accepts the change.
                    settingViewModel.modifyInfo("gender", "1", object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            tv_xb.setText("男")
                        }
                    })

                }
                dialog.findViewById<View>(R.id.nv).setOnClickListener {
                    dialog.dismiss()
                    settingViewModel.modifyInfo("gender", "2", object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            tv_xb.setText("女")
                        }
                    })
                }
                dialog.findViewById<View>(R.id.qx).setOnClickListener {
                    dialog.dismiss()
                }
            }
            R.id.tv_toolbar_right -> {
                val name = edt_name.text.toString()

                // An empty name only toasts and shakes the field, and no request is sent.
                if (StringUtil.isEmpty(name)) {
                    UiUtil.showToast("请输入昵称")
                    UiUtil.shakeViewAnim(null, edt_name)
                } else {
                    settingViewModel.modifyInfo("nickname", name, object : APISubscriber<String>() {

                        override fun onError(errorCode: Int, errorMsg: String?, t: Throwable?) {
                            super.onError(errorCode, errorMsg, t)
                            // On failure the field is restored to the cached nickname.
                            edt_name.setText(UserHelper.getInstance().user?.nickname)
                        }

                        override fun onNext(t: String) {
                            // Hides the confirm button after a successful save. The cached user's
                            // nickname is not updated here.
                            tv_toolbar_right.visibility = View.GONE
                        }
                    })
                }
            }
        }
    }

    fun chickPermis(requestCode: Int) {
        //存储权限
        XXPermissions.with(this)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(
                    permissions: MutableList<String>?,
                    all: Boolean
                ) {
                    // Opens the picker only when every requested permission was granted. A partial
                    // grant does nothing.
                    if (all) {
                        // 打开相册
                        val intent =
                            Intent(Intent.ACTION_PICK, null)
                        intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*"
                        )
                        startActivityForResult(intent, requestCode)

                    }
                }

                override fun onDenied(
                    permissions: MutableList<String>?,
                    never: Boolean
                ) {
                    // Any denial ends with this toast, and no picker is opened.
                    UiUtil.showToast("修改头像需要打开存储的权限")
                }
            })
    }

    /**
     * This code is shared by the chickPermis call in onClick and the check in onActivityResult, so
     * they must stay equal.
     */
    private var RC_CHOOSE_PHOTO = 2
    /**
     * Built on first use, bound to this activity.
     */
    val settingViewModel by lazy { SettingViewModel(this) }

    /**
     * 图片返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored.
        if (requestCode == RC_CHOOSE_PHOTO && Activity.RESULT_OK == resultCode) {
            data?.let {

                // Resolves the picked uri to a file. ignoreBy(200) leaves images under 200 KB
                // uncompressed.
                Luban.with(this)
                    .load(FileUtil.getFileFromMediaUri(mContext, data.data!!))
                    .ignoreBy(200)
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            settingViewModel.showLoadingDialog()
                        }

                        override fun onSuccess(file: File?) {
                            // The loading dialog closes before the upload starts, so no dialog is
                            // shown from here while the upload runs.
                            settingViewModel.dismissLoadingDialog()
                            // 压缩成功后调用，返回压缩后的图片文件
                            settingViewModel.uploadFile(file!!, object : APISubscriber<String>() {
                                override fun onNext(t: String) {
                                    // The upload response carries two fields. url is saved to the
                                    // profile, and show_url is used for display and the cache.
                                    val jsonData = JSON.parseObject(t)
                                    val url = jsonData.getString("url")


                                    settingViewModel.modifyInfo("avatar", url, object : APISubscriber<String>() {
                                        override fun onNext(t: String) {
                                            ImgLoader.loadImg(
                                                iv_head,
                                                jsonData.getString("show_url"),
                                                R.mipmap.bg_default_avatar
                                            )
                                            // Writes the changed user back, so later reads from
                                            // UserHelper see the new avatar.
                                            val user = UserHelper.getInstance().user
                                            user?.avatar = jsonData.getString("show_url")
                                            UserHelper.getInstance().user = user
                                        }

                                        override fun onComplete() {
                                            super.onComplete()
                                            // Deletes the compressed file once the avatar request
                                            // completes; a failed upload skips this.
                                            file.delete()
                                        }
                                    })
                                }

                            })
                        }

                        override fun onError(e: Throwable?) {
                            // 当压缩过去出现问题时调用
                            settingViewModel.dismissLoadingDialog()
                            // Shows the compression error message. The !! throws if no throwable
                            // is passed.
                            UiUtil.showToast(e!!.message)
                        }
                    }).launch()
            }
        }
    }
}
