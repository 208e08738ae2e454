package com.galtatra.lehuijiayou.module.me

import com.galtatra.lehuijiayou.module.base.bean.PageData
import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.galtatra.lehuijiayou.module.me.bean.Banner
import com.galtatra.lehuijiayou.module.me.bean.Massege
import com.galtatra.lehuijiayou.module.me.bean.StatisticalBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * 设置接口处理
 *
 */
interface SettingApi {

    /**
     * 上传文件
     */
    @Multipart
    @POST("uploadFile")
    fun uploadFile(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<String>?



    @GET("/agentInfo")
    fun agentInfo(): Observable<StatisticalBean>


    /**
     * 用户信息
     */
    @GET("/userInfo")
    fun userInfo(): Observable<UserBean.User>
    /**
     * 系统信息列表
     */
    @GET("/news")
    fun news(): Observable<PageData<Massege>>

    /**
     * 申请代理商
     * @param name 公司或者商家名称
     * @param mobile
     */
    @FormUrlEncoded
    @POST("/applyAgent")
    fun applyAgent(
        @Field("name") name: String?,
        @Field("mobile") mobile: String?
    ): Observable<String>

    /**
     * 绑定手机号
     * @param mobile 手机号
     * @param code 验证码
     */
    @FormUrlEncoded
    @POST("/bindMobile")
    fun bindMobile(
        @Field("mobile") mobile: String?,
        @Field("code") code: String?
    ): Observable<UserBean>

    /**
     * 获取推荐码
     */

    @GET("/inviteCode")
    fun inviteCode(): Observable<String>


    /**
     * 修改基础信息
     * @param field 字段名
     * @param value 字段值
     */
    @FormUrlEncoded
    @POST("/modifyInfo")
    fun modifyInfo(
        @Field("field") field: String?,
        @Field("value") value: String?
    ): Observable<String>


    /**
     * 意见反馈
     * @param content 内容
     * @param mobile 手机号
     */
    @FormUrlEncoded
    @POST("/feedback")
    fun feedback(
        @Field("content") content: String?,
        @Field("mobile") mobile: String?
    ): Observable<String>

    /**
     * Banner
     */

    @GET("/ad")
    fun banner( @Query("position") position: Int?): Observable<List<Banner>>

    /**
     * 店员配置
     */
    @FormUrlEncoded
    @POST("/Clerk/setConfig")
    fun setConfig(
        @Field("type") type: Int?,
        @Field("status") status: Int?
    ): Observable<String>

    /**
     * 设置交易密码
     */
    @FormUrlEncoded
    @POST("/User/setTradPwd")
    fun setTradPwd(
        @Field("phone") phone: String?,
        @Field("password") password: String?,
        @Field("confPassword") confPassword: String?,
        @Field("code") code: String?,
        @Field("username") username: String?,
        @Field("idcard") idcard: String?
    ): Observable<String>

}
