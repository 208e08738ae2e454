package cn.jx.android.widget.recyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Sets the text of the TextView with that id in the item.
     */
    public BaseViewHolder setText(int viewId, CharSequence text) {
        // The view is looked up on each call. An id missing from the item gives null, and setText
        // then throws.
        TextView view = itemView.findViewById(viewId);
        view.setText(text);
        return this;
    }
}
