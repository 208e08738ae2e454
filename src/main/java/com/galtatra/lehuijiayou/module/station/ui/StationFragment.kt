/*
 * Shows a searchable list of stations near the device, after asking for location permission and
 * taking one location reading. initView builds the list adapter and click handlers, then calls
 * getPermission. A granted request leads to getGPS, whose first location builds an
 * ACListStatusController that pages the StationApi query with the search text and the raw
 * coordinates. Rows can toggle a collect flag on the server, with the local change undone if the
 * call fails. Rows also offer a bottom dialog that hands the station to an external map app. The
 * location listener is kept in a field so onDestroyView can stop updates.
 */
package com.galtatra.lehuijiayou.module.station.ui

import android.Manifest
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
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.lazy.BaseLazyFragment_v120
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

/**
 * Extends BaseLazyFragment_v120; initView depends on the base class having inflated initLayout,
 * because every lookup uses requireView().
 */
class StationFragment : BaseLazyFragment_v120() {


    companion object {

        /**
         * Puts the given tag into the arguments under the key "TAG" and returns the new fragment.
         */
        fun getInstance(tag: String): Fragment {
            val fragment = StationFragment()
            val bundle = Bundle();
            bundle.putString("TAG", tag);
            fragment.arguments = bundle;
            return fragment
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// 变量定义
    ////////////////////////////////////////////////////////////////////////////////////////////////

    val stationModel: StationModel by lazy {
        // Built on first use, and activity!! throws if that happens while the fragment is
        // detached; the first use in this code is the loading dialog in getGPS.
        StationModel(
            activity!!
        )
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// 系统方法
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 布局资源
     */
    override fun initLayout(): Int {
        return R.layout.ls_fragment_station
    }

    /**
     * 视图初始化
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_toolbar_left).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_toolbar_title).text = "加油站"

        // Pressing the keyboard's search key starts a pull-to-refresh, and the list query reads
        // the search box text again at that point.
        requireView().findViewById<EditText>(R.id.edt_sreach).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).autoRefresh()
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the refresh.
                return false
            }
        })
        // Binds one Station per row; title and distance are unwrapped with !!, so a row whose
        // distance is null throws while binding.
        mAdapter = object : BaseRecyclerAdapter<Station>(R.layout.ls_item_station) {
            override fun onBindHolder(holder: BaseViewHolder, data: Station?, position: Int) {
                holder.setText(R.id.tv_item_station_title, data!!.title)
                    .setText(R.id.tv_item_station_address, data.address)
                // Only distances above 1000 are shown in km: 2500 becomes 2500 / 1000f = 2.5 with
                // a "km" unit, while exactly 1000 stays 1000 with "m".
                if (data.distance!! > 1000) {
                    holder.setText(
                        R.id.tv_item_station_distance,
                        DecimalUtil.getTwoScaleValue(data.distance!! / 1000.0f)
                    )
                        .setText(R.id.tv_item_station_distance2, "km")
                } else {
                    holder.setText(
                        R.id.tv_item_station_distance,
                        DecimalUtil.getTwoScaleValue(data.distance!!)
                    )
                        .setText(R.id.tv_item_station_distance2, "m")
                }
                ImgLoader.loadImg(
                    holder.itemView.findViewById<ImageView>(R.id.riv_item_station_img),
                    data.address,
                    0
                )

                // Registers the collect and navigate views so their clicks go to
                // onItemChildClickListener with this row's position.
                setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_item_station_collect), position)
                setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_item_station_dh), position)
                // A collect_status of 1 draws the collected icon; every other value, including 2,
                // draws the uncollected one.
                holder.itemView.findViewById<ImageView>(R.id.tv_item_station_collect).setImageResource(
                    if (mAdapter!!.data[position].collect_status == 1) R.mipmap.ls_ic_station_collect
                    else R.mipmap.ls_ic_station_uncollect
                )
            }

        }
        // Tapping a row opens the same navigation dialog as the row's navigate view.
        mAdapter!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var dialog = AppDialog.Builder(mContext).setContentView(
                    LayoutInflater.from(mContext)
                        .inflate(R.layout.ls_dialog_dh_select, null, false)
                ).create(R.style.bottom_dialog_app)
                dialog.window?.setGravity(Gravity.BOTTOM)
                // Makes the bottom dialog as wide as the screen; context!! throws if the fragment
                // is detached.
                dialog.window!!.attributes.width = context!!.resources.displayMetrics.widthPixels
                dialog.show()
                dialog.findViewById<View>(R.id.dh).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        // Dismisses before launching the map so the dialog is not left showing
                        // behind the other app.
                        openGaoDeMap(
                            mAdapter!!.data[position].lat!!,
                            mAdapter!!.data[position].lng!!,
                            mAdapter!!.data[position].address!!
                        )

                    }
                })
                dialog.findViewById<View>(R.id.qx).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
            }
        }
        // Dispatches on which child view was clicked, as registered in onBindHolder.
        mAdapter?.onItemChildClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (view?.id) {
                    R.id.tv_item_station_collect -> {
                        // Updates the screen before the server call: 1 becomes 2, and any other
                        // value becomes 1.
                        if (mAdapter!!.data[position].collect_status == 1) {
                            mAdapter!!.data[position].collect_status = 2

                        } else {
                            mAdapter!!.data[position].collect_status = 1

                        }
                        // Redraws every row so the collect icon follows the changed status.
                        mAdapter!!.notifyDataSetChanged()
                        // Sends the status just set, not the old one; the server's reply on
                        // success is ignored.
                        stationModel.actCollect(
                            mAdapter!!.data[position].id,
                            mAdapter!!.data[position].collect_status,
                            object : APISubscriber<String>() {
                                override fun onNext(t: String) {

                                }

                                // Undoes the local toggle with the same rule and redraws, so the
                                // icon returns to the state before the tap.
                                override fun onError(errorCode: Int, errorMsg: String?, e: Throwable?) {
                                    super.onError(errorCode, errorMsg, e)
                                    if (mAdapter!!.data[position].collect_status == 1) {
                                        mAdapter!!.data[position].collect_status = 2

                                    } else {
                                        mAdapter!!.data[position].collect_status = 1

                                    }
                                    mAdapter!!.notifyDataSetChanged()
                                }
                            }
                        )
                    }
                    // Same navigation dialog as a row tap.
                    R.id.tv_item_station_dh -> {
                        var dialog = AppDialog.Builder(mContext).setContentView(
                            LayoutInflater.from(mContext)
                                .inflate(R.layout.ls_dialog_dh_select, null, false)
                        ).create(R.style.bottom_dialog_app)
                        dialog.window?.setGravity(Gravity.BOTTOM)
                        dialog.window!!.attributes.width = context!!.resources.displayMetrics.widthPixels
                        dialog.show()
                        dialog.findViewById<View>(R.id.dh).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                openGaoDeMap(
                                    mAdapter!!.data[position].lat!!,
                                    mAdapter!!.data[position].lng!!,
                                    mAdapter!!.data[position].address!!
                                )

                            }
                        })
                        dialog.findViewById<View>(R.id.qx).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                            }
                        })
                    }
                }
            }

        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_list)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = mAdapter
        // The permission request comes after the adapter is attached, so the list controller built
        // later in getGPS can bind to it.
        getPermission()
    }

    /**
     * Set in initView and read by the binder, the click handlers and the list controller built in
     * getGPS.
     */
    var mAdapter: BaseRecyclerAdapter<Station>? = null

    /**
     * 获取定位权限
     */
    fun getPermission() {
        // Asks for fine and coarse location together.
        XXPermissions.with(this)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>?, allGranted: Boolean) {
                    // Location is read only when both permissions are granted; a partial grant
                    // does nothing further.
                    if (allGranted) {
                        getGPS()
                    }
                }

                // Shows a toast on denial, including when the user chose not to be asked again;
                // the request is not repeated.
                override fun onDenied(permissions: List<String>?, doNotAskAgain: Boolean) {
                    UiUtil.showToast("查看加油站需要打开定位的权限")
                }
            })
    }

    /**
     * 获取经纬度
     */
    @SuppressLint("MissingPermission")
    fun getGPS() {
        // Shows the loading dialog until a location arrives or the provider is reported disabled.
        stationModel.showLoadingDialog()
        val locationManager: LocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The argument true limits the list to enabled providers.
        var providers = locationManager.getProviders(true)
        // Prefers the network provider when it is enabled and otherwise uses GPS, even when GPS is
        // not in the enabled list.
        var provider = if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            LocationManager.NETWORK_PROVIDER
        } else {
            LocationManager.GPS_PROVIDER
        }
        // Updates are at least 3000 ms and 10 m apart; the listener is also stored in
        // locationListener for removal in onDestroyView.
        locationManager.requestLocationUpdates(provider, 3000, 10f, object : LocationListener {
            override fun onLocationChanged(location: Location?) {
                stationModel.dismissLoadingDialog()
                Log.d(TAG, "onLocationChanged: provider=${location!!.provider}")
                Log.d(TAG, "onLocationChanged: ${location.latitude}")
                Log.d(TAG, "onLocationChanged: ${location.longitude}")
                // Stops after the first location, so the list is always built from a single
                // reading; the next reading needs another getGPS call.
                locationManager.removeUpdates(this)
                var ds = GpsCoordinateUtils.calWGS84toGCJ02(location.latitude, location.longitude)
                Log.d(TAG, "onLocationChanged: $ds")
                // A detached fragment has no activity or view, so the result is dropped before any
                // view is touched.
                if (activity == null) {
                    return
                }
                // Builds the list controller on the main thread, because it binds views.
                activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        // A new controller per location reading; it ties the refresh layout to
                        // mAdapter and pages through the API.
                        var controller = ACListStatusController()
                        controller.bind(requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh))
                            .bindList(mAdapter)
                            .setApi(object : ViewStatusController.OnViewDataObservable {
                                // Called for each load, so the current page number and the current
                                // search text are read each time; the coordinates stay those of
                                // the first reading.
                                override fun getApiObservable(): Observable<*> {
                                    return RetrofitManager.getInstance().getApi(StationApi::class.java)
                                        .station(
                                            controller.page,
                                            requireView().findViewById<EditText>(R.id.edt_sreach).text.toString(),
                                            location.latitude,
                                            location.longitude
                                        )
                                }
                            })
                            .setApiSub(object : APISubscriber<PageData<Station>>() {
                                // Does nothing with the page itself; the rows reach mAdapter
                                // through bindList.
                                override fun onNext(t: PageData<Station>) {

                                }
                            })
                            .build()
                    }


                })

            }

            // Removes this listener and calls getGPS again, which shows the loading dialog and
            // picks a provider again now that one has been enabled.
            override fun onProviderEnabled(provider: String?) {
                locationManager.removeUpdates(this)
                getGPS()
            }

            // Hides the loading dialog and asks the user to turn on location; the listener stays
            // registered, so a later enable reaches onProviderEnabled.
            override fun onProviderDisabled(provider: String?) {
                stationModel.dismissLoadingDialog()
                UiUtil.showToast("查看加油站需要获取定位，请打开定位")
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }


        }.also { locationListener = it })
    }

    /**
     * Holds the listener from the latest getGPS call; it is never cleared back to null.
     */
    private var locationListener: LocationListener? = null

    /**
     * The LocationManager is taken from mContext again, since getGPS keeps its manager in a local
     * variable.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // A fix after this would reach for the destroyed view; the next view's initView asks again.
        locationListener?.let { (mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
    }

    /**
     * Opens a route to the given destination in the app whose package is checked below, or shows a
     * toast if that app is not installed.
     */
    fun openGaoDeMap(dlat: Double, dlon: Double, dname: String) {
        // 判断是否安装高德地图
        if (DeviceUtil.checkMapAppsIsExist(mContext, "com.autonavi.minimap")) {
            // setPackage limits the intent to that one app, so no chooser appears.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.autonavi.minimap")
            intent.addCategory("android.intent.category.DEFAULT")
            // Only dname goes through Uri.encode; the app name and the start label are added as
            // they are, and the coordinates use Double.toString, e.g. 30.5 becomes "30.5".
            intent.setData(
                Uri.parse(
                    "androidamap://route?sourceApplication=" +
                            getString(R.string.app_name) +
                            "&sname=" +
                            "我的位置" +
                            "&dlat=" +
                            dlat.toString() +
                            "&dlon=" +
                            dlon.toString() +
                            "&dname=" +
                            Uri.encode(dname) +
                            "&dev=0&m=0&t=0"
                )
            )
            startActivity(intent)
        } else {
            UiUtil.showToast("高德地图未安装")
        }
    }
}
