/*
 * Binds Order beans into rows of the order list and adds a dialog that shows an order's code as a
 * QR image. Each row fills in the order text and then restyles its status label and action button
 * according to order_status. The companion builds the dialog and draws the QR bitmap off the main
 * thread, then sets it on the ImageView once it is ready.
 */
package com.galtatra.lehuijiayou.module.me.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.util.DeviceUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import com.galtatra.interestinglife.supply.module.home.bean.Order
import com.galtatra.lehuijiayou.module.me.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderAdapter : BaseRecyclerAdapter<Order>(R.layout.lm_item_order) {
    override fun onBindHolder(holder: BaseViewHolder, bean: Order?, position: Int) {
        // For a null bean, the string templates render the text "null", for example "购买时间：null".
        holder.setText(R.id.tv_item_order_number, bean?.order_sn)
            .setText(R.id.tv_item_order_title, bean?.goods_title)
            .setText(R.id.tv_item_order_payTime, "购买时间：${bean?.create_time}")
            .setText(R.id.tv_item_order_dqTime, "有效时间：${bean?.effective_end}")
            .setText(R.id.tv_item_order_amount, "${bean?.order_money}元")
        val amount = holder.itemView.findViewById<TextView>(R.id.tv_item_order_amount1)
        val toDelive = holder.itemView.findViewById<TextView>(R.id.tv_item_order_toDelive)
        // Rows are recycled, so a row bound earlier to status 2 would still have its button GONE;
        // visibility is reset here before the when.
        toDelive.visibility=View.VISIBLE
        // Only statuses 0, 1 and 2 restyle the row; any other value or a null bean keeps the
        // labels and colors left over from the view's previous binding.
        when(bean?.order_status){
            0->{
                amount.text="应付："
                holder.setText(R.id.tv_item_order_state, "待支付")
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_state).setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorAccent
                    )
                )
               toDelive.text="立即支付"
                // The background is set as a flat accent color here, while status 1 sets a
                // drawable; each case sets its own background because the two calls replace one
                // another.
                toDelive.setBackgroundColor(
                    ContextCompat.getColor(
                        amount.context,
                        R.color.colorAccent
                    )
                )
                toDelive.setTextColor(
                    ContextCompat.getColor(
                        amount.context,
                        android.R.color.white
                    )
                )

            }
            1->{
                amount.text="实付："
                holder.setText(R.id.tv_item_order_state, "已购买")
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_state).setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.text_bright
                    )
                )
                toDelive.text="立即使用"
                toDelive.setBackgroundResource(R.drawable.bg_me_wddd1)
                toDelive.setTextColor(
                    ContextCompat.getColor(
                        amount.context,
                        R.color.text_bright
                    )
                )
            }
            2->{
                amount.text="实付："
                holder.setText(R.id.tv_item_order_state, "已核销")
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_state).setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.text_bright
                    )
                )
                // A verified order gets no action, so the button is hidden, and the reset at the
                // top makes it show again if the view is reused.
                toDelive.visibility=View.GONE
            }
        }

        // The button view and the row position are passed on each bind, so a reused view is tied
        // to its current position.
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_item_order_toDelive), position)
    }

    companion object {
        /**
         * Shows a dialog for one order, with its code drawn as a QR image and printed as text, and
         * its market_price as the face value.
         */
        fun showInviteCode(mContext: Context, data: Order) {
            val dialog = AppDialog.Builder(mContext)
                .setContentView(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.lm_dialog_code, null, false
                    )
                )
                .create(R.style.base_dialog_app)
            // The child views are looked up only after show().
            dialog.show()
            val view = dialog.findViewById<View>(R.id.iv_close)
            view.setOnClickListener { dialog.dismiss() }
            val qr = dialog.findViewById<ImageView>(R.id.iv_qrcode)
            // data.code must be non-null or this throws; the same value is the QR content and the
            // text set below.
            val codeUrl = data.code!!
            createPayCode(qr, codeUrl)
            val nums = dialog.findViewById<TextView>(R.id.tv_qrcode)
            // A market_price of 50 gives "码商面额：50元".
            nums.text = String.format("码商面额：%s元", data.market_price)
            val num = dialog.findViewById<TextView>(R.id.iv_qrcode11)
            num.text = data.code!!

        }

        /**
         * Encodes content into a QR bitmap on an IO thread and sets it on imgView on the main
         * thread. The size in pixels is the density times 125, so a density of 3.0 gives 375 px.
         */
        fun createPayCode(imgView: ImageView, content: String) {
            Observable.create<Bitmap> { emitter ->
                val context = imgView.context
                // The app logo is decoded here and handed to the encoder as its logo argument.
                val logo = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo)
                emitter.onNext(
                    QRCodeEncoder.syncEncodeQRCode(
                        content,
                        (DeviceUtil.getDensity(imgView.context) * 125).toInt(),
                        Color.BLACK,
                        logo
                    )
                )
                emitter.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // This runs on the main thread because observeOn moved delivery there, and the
                    // view can only be changed on that thread.
                    imgView.setImageBitmap(it)
                }

        }
    }
}
