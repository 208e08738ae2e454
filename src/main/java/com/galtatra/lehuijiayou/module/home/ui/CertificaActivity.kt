/*
 * Certification screen where the user picks a driver's licence, a vehicle licence and a transport
 * permit photo from the gallery, each after a storage permission request. A picked image is
 * compressed with Luban, uploaded through HomeModel, shown in its ImageView, and its server url is
 * stored in that view's tag. The tags are the shared state: submitting reads them and sends all
 * three urls to approve. On success the cached user is marked approved and TipsActivity opens.
 */
package com.galtatra.lehuijiayou.module.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import cn.jx.android.base.BaseActivity
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.FileUtil
import cn.jx.android.util.UiUtil
import com.alibaba.fastjson.JSON
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.home.R
import com.galtatra.lehuijiayou.module.home.vm.HomeModel
import java.io.File
import kotlinx.android.synthetic.main.lh_activity_certifica.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CertificaActivity : BaseActivity() {
    /**
     * Request codes that route a gallery result in onActivityResult back to the matching
     * ImageView.
     */
    private var RC_CHOOSE_PHOTO1 = 1;
    private var RC_CHOOSE_PHOTO2 = 2;
    private var RC_CHOOSE_PHOTO3 = 3;
    /**
     * Created on first use; besides the requests it also shows and hides the loading dialog during
     * compression.
     */
    val homeModel: HomeModel by lazy {
        HomeModel(this)
    }

    override fun initLayout(): Int {
        return R.layout.lh_activity_certifica
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("认证")
        addClickViews(R.id.iv_jsz,R.id.iv_xsz,R.id.iv_ysz,R.id.btn_login_sure)
        // Only this tag starts non-null, so the transport permit is optional: submit checks just
        // the other two, and the String cast succeeds even if no photo was picked.
        iv_ysz.tag = ""
    }
    /**
     * The request code is passed through to the picker so the result can be matched to its view.
     */
    fun chickPermis(requestCode: Int){
        XXPermissions.with(this)
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String?>?, all: Boolean) {
                    // The picker opens only when every requested permission is granted.
                    if (all) {
                        val intent = Intent(
                            Intent.ACTION_PICK,
                            null
                        )
                        intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*"
                        )
                        startActivityForResult(intent, requestCode)
                    }
                }

                // On denial only a toast appears, and the tags stay unchanged.
                override fun onDenied(permissions: List<String?>?, never: Boolean) {
                    UiUtil.showToast("修改头像需要打开存储的权限")
                }
            })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.iv_jsz->{//驾驶证
                chickPermis(RC_CHOOSE_PHOTO1)
            }
            R.id.iv_xsz->{//行驶证
                chickPermis(RC_CHOOSE_PHOTO2)
            }
            R.id.iv_ysz->{//运输证
                chickPermis(RC_CHOOSE_PHOTO3)
            }

            R.id.btn_login_sure->{
                // The checks run in order and only the first missing photo is reported; a tag
                // stays null until its upload succeeds.
                if (iv_jsz.tag==null){
                    UiUtil.showToast("请上传驾驶证")
                }else if (iv_xsz.tag==null){
                    UiUtil.showToast("请上传行驶")
                }else
                    homeModel.approve(drive_card = iv_jsz.tag as String,driving_card = iv_xsz.tag as String, shipping_card = iv_ysz.tag as String, subscriber = object : APISubscriber<String>(){
                        override fun onNext(t: String) {
                            // Sets approve to 1 on the cached user and writes it back through the
                            // helper; if no user is cached, null is written back.
                            var user = UserHelper.getInstance().user
                            user?.approve = 1
                            UserHelper.getInstance().user = user
                            var intent = Intent(mContext, TipsActivity::class.java)
                            intent.putExtra("tag","1")
                            startActivity(intent)
                        }
                    })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or results without data are ignored; each branch then turns the content
        // URI into a File and uploads it for its own view.
        if (requestCode==RC_CHOOSE_PHOTO1 && resultCode == Activity.RESULT_OK&&data!=null){
            var lubanFile: File =
                FileUtil.getFileFromMediaUri(mContext, data.data!!)
            uploadImg(lubanFile,iv_jsz)
        }else if (requestCode==RC_CHOOSE_PHOTO2 && resultCode == Activity.RESULT_OK&&data!=null){
            var lubanFile: File =
                FileUtil.getFileFromMediaUri(mContext, data.data!!)
            uploadImg(lubanFile,iv_xsz)
        }else if (requestCode==RC_CHOOSE_PHOTO3 && resultCode == Activity.RESULT_OK&&data!=null) {
            var lubanFile: File =
                FileUtil.getFileFromMediaUri(mContext, data.data!!)
            uploadImg(lubanFile,iv_ysz)
        }


    }
    /**
     * Picking with request code 2, for example, ends here with iv_xsz showing the image and its
     * tag holding the returned url.
     */
    fun uploadImg(lubanFile:File,imgView: ImageView){
        // ignoreBy(200) leaves source images under 200 KB uncompressed.
        Luban.with(this).load(lubanFile).ignoreBy(200).setCompressListener(object : OnCompressListener{
            // The loading dialog covers only the compression step and is dismissed on success or
            // error.
            override fun onStart() {
                homeModel.showLoadingDialog()
            }

            override fun onError(e: Throwable?) {
                homeModel.dismissLoadingDialog()
                UiUtil.showToast(e!!.message)
            }

            override fun onSuccess(file: File?) {
              homeModel.dismissLoadingDialog()
                homeModel.uploadFile(file=file!!, subscriber =object : APISubscriber<String>(){
                    override fun onNext(t: String) {
                        // The response is a JSON object: url is kept for the approve request and
                        // show_url is displayed.
                        var jsonObject = JSON.parseObject(t)
                        imgView.tag = jsonObject.getString("url")
                        ImgLoader.loadImg(imgView, jsonObject.getString("show_url"),R.mipmap.lh_certifica_jsz)
                    }

                    // This runs after onNext, so the file returned by Luban is deleted once the
                    // tag and image are set.
                    override fun onComplete() {
                        super.onComplete()
                        file.delete()
                    }
                } )

            }
        }).launch()
    }

}
