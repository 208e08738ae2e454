/*
 * Shows the user's collected fuel stations in a list, with each row's distance, a collect toggle
 * and a navigation button. initView builds the adapter and its click handlers, then asks for both
 * location permissions. Once both are granted, getGPS waits for one location fix and then binds an
 * ACListStatusController that pages through StationApi.collection using that fix. Collect taps
 * update the row first and undo the change if StationModel.actCollect reports an error. The
 * listener that getGPS keeps in locationListener is removed in onDestroy.
 */
package com.galtatra.lehuijiayou.module.station.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.DecimalUtil
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galtatra.lehuijiayou.module.base.bean.PageData
import com.galtatra.lehuijiayou.module.base.controller.ACListStatusController
import com.galtatra.lehuijiayou.module.station.R
import com.galtatra.lehuijiayou.module.station.StationApi
import com.galtatra.lehuijiayou.module.station.bean.Station
import com.galtatra.lehuijiayou.module.station.util.GpsCoordinateUtils
import com.galtatra.lehuijiayou.module.station.vm.StationModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.Observable

class CollectStationActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.ls_activity_collect_station
    }

    /**
     * Created lazily on first use, either in getGPS or on a collect tap, and supplies both the
     * loading dialog and the collect request.
     */
    val stationModel by lazy {
        StationModel(this)
    }

    /**
     * Assigned once in initView, before any handler can fire, which is why the handlers use !! on
     * it.
     */
    internal var mAdapter: BaseRecyclerAdapter<Station>? = null

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_toolbar_title).text = "加油收藏"
        mAdapter = object : BaseRecyclerAdapter<Station>(R.layout.ls_item_station) {
            override fun onBindHolder(holder: BaseViewHolder, data: Station?, position: Int) {
                holder.setText(R.id.tv_item_station_title, data!!.title)
                        .setText(R.id.tv_item_station_address, data.address)
                // The unit switches only above 1000, so a distance of exactly 1000 shows as "1000"
                // with "m", while 1500 shows the scaled value of 1.5 with "km". A station whose
                // distance is null throws here.
                if (data.distance!! > 1000) { // 大于一千以km为单位
                    holder.setText(R.id.tv_item_station_distance, DecimalUtil.getTwoScaleValue(data.distance!! / 1000F))
                            .setText(R.id.tv_item_station_distance2, "km")
                } else {
                    holder.setText(R.id.tv_item_station_distance, DecimalUtil.getTwoScaleValue(data.distance!!))
                            .setText(R.id.tv_item_station_distance2, "m")
                }
                ImgLoader.loadImg(holder.itemView.findViewById<ImageView>(R.id.riv_item_station_img), data.address, 0)
                // Registering both child views sends taps on them to the child-click listener
                // below, tagged with this row's position.
                setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_item_station_collect), position)
                setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_item_station_dh), position)

                holder.itemView.findViewById<ImageView>(R.id.tv_item_station_collect).apply {
                    // Only a collect_status of 1 counts as collected, so 2, 0 or null all show the
                    // uncollected icon.
                    if (mAdapter!!.data[position].collect_status?.equals(1) == true) {
                        setImageResource(R.mipmap.ls_ic_station_collect)
                    } else {
                        setImageResource(R.mipmap.ls_ic_station_uncollect)
                    }
                }

            }
        }
        // Tapping anywhere on the row opens the same bottom navigation dialog as the row's
        // navigation button.
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val dialog = AppDialog.Builder(mContext).setContentView(
                    LayoutInflater.from(mContext)
                            .inflate(R.layout.ls_dialog_dh_select, null, false)
            ).create(R.style.bottom_dialog_app)
            dialog.also {
                it.window?.setGravity(Gravity.BOTTOM)
                // The window attributes are widened to the full screen width before the dialog is
                // shown.
                var lp = it.window!!.attributes
                lp.width = mContext!!.resources.displayMetrics.widthPixels
                it.show()
            }
            // The row's lat, lng and address must all be non-null, or the !! checks throw before
            // the map opens.
            dialog.findViewById<View>(R.id.dh).setOnClickListener {
                dialog.dismiss()
                // 打开高德地图
                openGaoDeMap(
                        mAdapter!!.data[position].lat!!,
                        mAdapter!!.data[position].lng!!,
                        mAdapter!!.data[position].address!!)
            }
            // Cancel only dismisses the dialog and changes nothing else.
            dialog.findViewById<View>(R.id.qx).setOnClickListener {
                dialog.dismiss()
            }
        }
        mAdapter?.setOnItemChildClickListener { _, view, position, _ ->
            when (view?.id) {
                R.id.tv_item_station_collect -> {
                    mAdapter!!.data[position].apply {
                        // The toggle maps 1 to 2 and every other value to 1, and it runs before
                        // the request is sent so the icon changes at once.
                        collect_status = if (collect_status?.equals(1) != true) 1 else 2
                    }
                    mAdapter!!.notifyDataSetChanged()
                    // The request carries the already flipped status, so it asks for the state
                    // that the row now shows.
                    stationModel.actCollect(mAdapter!!.data[position].station_id, mAdapter!!.data[position].collect_status, object : APISubscriber<String>() {
                        override fun onError(errorCode: Int, errorMsg: String?, throwable: Throwable?) {
                            super.onError(errorCode, errorMsg, throwable)
                            // Applying the same toggle again undoes the change only when the old
                            // value was 1 or 2. A status that started as null became 1 on the tap
                            // and ends as 2 here.
                            mAdapter!!.data[position].apply {
                                collect_status = if (collect_status?.equals(1) != true) 1 else 2
                            }
                            mAdapter!!.notifyDataSetChanged()
                        }

                        // Nothing else is needed on success, because the row was already updated
                        // before the request.
                        override fun onNext(t: String) {

                        }
                    })
                }
                // This opens the same dialog and handlers as a tap on the whole row.
                R.id.tv_item_station_dh -> {
                    // 打开导航提示Dialog
                    val dialog = AppDialog.Builder(mContext).setContentView(
                            LayoutInflater.from(mContext)
                                    .inflate(R.layout.ls_dialog_dh_select, null, false)
                    ).create(R.style.bottom_dialog_app)
                    dialog.also {
                        it.window?.setGravity(Gravity.BOTTOM)
                        var lp = it.window!!.attributes
                        lp.width = mContext!!.resources.displayMetrics.widthPixels
                        it.show()
                    }
                    dialog.findViewById<View>(R.id.dh).setOnClickListener {
                        dialog.dismiss()
                        // 打开高德地图
                        openGaoDeMap(
                                mAdapter!!.data[position].lat!!,
                                mAdapter!!.data[position].lng!!,
                                mAdapter!!.data[position].address!!)
                    }
                    dialog.findViewById<View>(R.id.qx).setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter

        // The list is loaded only through getGPS, so if either permission is withheld, no station
        // request is ever made.
        XXPermissions.with(this).permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION").request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                if (all) {
                    getGPS()
                }
            }

            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                UiUtil.showToast("获取加油站距离需要打开定位的权限")
            }
        })
    }

    /**
     * If the package com.autonavi.minimap is not installed, only a toast is shown and no intent is
     * sent.
     */
    internal fun openGaoDeMap(dlat: Double, dlon: Double, dname: String) {
        if (DeviceUtil.checkMapAppsIsExist(mContext, "com.autonavi.minimap")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.autonavi.minimap")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The app name and the destination name are URI-encoded, while the coordinates are
            // inserted with toString.
            intent.data = Uri.parse("androidamap://route?sourceApplication=" + Uri.encode(getString(R.string.app_name)) +
                    "&sname=我的位置&dlat=" + dlat.toString() + "&dlon=" + dlon.toString() + "&dname=" + Uri.encode(dname) +
                    "&dev=0&m=0&t=0")
            startActivity(intent)
        } else {
            UiUtil.showToast("高德地图未安装")
        }
    }

    @SuppressLint("MissingPermission")
    fun getGPS() {
        // This loading dialog is dismissed only in onLocationChanged, so it stays open until the
        // first fix arrives.
        stationModel.showLoadingDialog()
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        // The network provider is used when it is among the enabled providers. Otherwise the GPS
        // provider is named without checking whether it is enabled.
        val provider = if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是网络定位
            LocationManager.NETWORK_PROVIDER
        } else {
            //否则使用GPS定位
            LocationManager.GPS_PROVIDER
        }
        // Updates are requested at most every 3000 ms or every 10 m. The listener is also stored
        // in locationListener so that onDestroy can remove it.
        locationManager.requestLocationUpdates(provider, 3000, 10f, object : LocationListener {
            override fun onLocationChanged(location: Location?) {
                stationModel.dismissLoadingDialog()
                Log.d(TAG, "onLocationChanged: " + location!!.latitude)
                Log.d(TAG, "onLocationChanged: " + location.longitude)

                // 只需定位一次
                locationManager.removeUpdates(this)

                // The converted pair ds is only logged below, and the list request uses the
                // unconverted latitude and longitude.
                val ds = GpsCoordinateUtils.calWGS84toGCJ02(location.latitude, location.longitude)

                Log.d(TAG, "onLocationChanged: $ds")

                // The views are looked up and bound inside runOnUiThread, so this work runs on the
                // main thread.
                runOnUiThread {
                    // 按当前位置加载收藏的加油站列表
                    val controller = ACListStatusController()
                    // The controller calls getApiObservable for each page it loads, reading its
                    // own page counter each time, while the coordinates stay fixed at this first
                    // fix.
                    controller.bind(findViewById<SmartRefreshLayout>(R.id.srl_refresh))
                            .bindList(mAdapter)
                            .setApi(object : ViewStatusController.OnViewDataObservable {
                                override fun getApiObservable(): Observable<*> {
                                    return RetrofitManager.getInstance().getApi(StationApi::class.java)
                                            .collection(controller.page, location.latitude, location.longitude
                                            )
                                }
                            })
                            .setApiSub(object : APISubscriber<PageData<Station>>() {
                                override fun onNext(result: PageData<Station>) {

                                }
                            }).build()
                }
            }

            override fun onProviderDisabled(provider: String?) {
            }

            override fun onProviderEnabled(provider: String?) {
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }
        }.also { locationListener = it })
    }

    /**
     * This stays null until getGPS registers a listener. In that case onDestroy has nothing to
     * remove.
     */
    private var locationListener: LocationListener? = null

    override fun onDestroy() {
        super.onDestroy()
        // A fix still awaited would otherwise reach this finished screen.
        locationListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
    }
}
