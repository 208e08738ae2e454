/*
 * Builds and shows a drop-down list of strings beneath an anchor view. It inflates a popup layout,
 * fills its RecyclerView through an inline adapter, and forwards each item click to the caller
 * before closing the popup. The shown window is returned so the caller can close it, and the
 * caller's dismiss listener runs whenever the popup closes.
 */
package com.galtatra.lehuijiayou.module.base.comm

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.lehuijiayou.module.base.R

class PopWindowHelper {
    companion object {

        /**
         * 显示筛选框
         */
        fun showSelectWindow(
            anchorView: View,
            datas: MutableList<String>,
            onItemClickListener: AdapterView.OnItemClickListener,
            onDismissListener: PopupWindow.OnDismissListener
        ): PopupWindow {
            var window = PopupWindow()
            // Inflated with no parent, so the root's XML layout params are not applied; the window
            // settings below decide the size.
            var view = LayoutInflater.from(anchorView.context).inflate(R.layout.window_ac_select, null)
            var mAdapter = object :
                BaseRecyclerAdapter<String>(R.layout.item_ac_window_ac_select, datas) {
                override fun onBindHolder(holder: BaseViewHolder, data: String?, position: Int) {
                    holder.setText(R.id.tv_item_selectwindow_title, data)
                    var line = holder.itemView.findViewById<View>(R.id.view_item_selectwindow_line)
                    // Hides the divider under the last row only: with three items, position 2
                    // equals itemCount minus one, so its line is GONE.
                    line.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
                }

            }
            mAdapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                    onItemClickListener.onItemClick(parent, view, position, id)
                    // The caller's listener runs first, then closing the popup fires the dismiss
                    // listener too.
                    window.dismiss()
                }

            })
            view.findViewById<RecyclerView>(R.id.rc_selectwindow).layoutManager =
                LinearLayoutManager(anchorView.context)
            view.findViewById<RecyclerView>(R.id.rc_selectwindow).adapter = mAdapter
            window.contentView = view
            window.isFocusable = true
            window.isTouchable = true
            window.isOutsideTouchable = true
            // A non-null background lets a touch outside the focusable popup close it.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Copies the anchor's current width, so the anchor must already be laid out or the
            // width is zero.
            window.width = anchorView.width
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT

            window.setOnDismissListener(onDismissListener)

            window.showAsDropDown(anchorView)
            return window

        }
    }
}
