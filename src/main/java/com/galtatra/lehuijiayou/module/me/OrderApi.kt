/*
 * Declares Retrofit endpoints that each return an RxJava Observable: order detail by id, a paged
 * order list by type, team info by page, and team members by id and page. Every path begins with
 * "/", so Retrofit resolves it from the host root of the base URL. A null query argument is left
 * out of the request.
 */
package com.galtatra.lehuijiayou.module.me

import com.galtatra.interestinglife.supply.module.home.bean.Order
import com.galtatra.lehuijiayou.module.base.bean.PageData
import com.galtatra.lehuijiayou.module.me.bean.TeamBean
import com.galtatra.lehuijiayou.module.me.bean.UsBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 订单接口处理
 *
 */
interface OrderApi {

    /**
     * 订单详情查询接口
     * @param id 订单id
     */
    @GET("/orderDetail")
    fun orderDetail(@Query("id") id: String?): Observable<Order>

    /**
     * 订单列表查询接口
     * @param type 订单类型
     * @param page 分页
     */
    @GET("/order")
    fun order(
        @Query("type") type: String?,
        @Query("page") page: Int?
    ): Observable<PageData<Order>>

    /**
     * 我的团队信息
     * @param page 分页
     */
    @GET("/teams")
    fun teams(
        @Query("page") page: Int?
    ): Observable<UsBean>


    /**
     * Lists the members of the team given by id, one page at a time; the parameters work like
     * those of teams.
     */
    @GET("/teamsPeople")
    fun teamsPeople(@Query("id") id: String?,
        @Query("page") page: Int?
    ): Observable<TeamBean>

}
