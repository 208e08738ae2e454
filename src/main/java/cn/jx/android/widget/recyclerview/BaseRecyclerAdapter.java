/*
 * A RecyclerView adapter that inflates one layout for every row and keeps its own copy of the item
 * list; subclasses fill each row in onBindHolder. Item and child clicks are wired at bind time and
 * forward to two AdapterView.OnItemClickListener fields, which are read only when a click happens
 * and so may be set or replaced at any time. setNewData and addData change the list and refresh
 * the whole view.
 */
package cn.jx.android.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jx.android.widget.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One item layout per row. Item clicks call onItemClickListener with (null, itemView, position,
 * position); views passed to setItemChildClick call onItemChildClickListener with (null, view,
 * position, position).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements IDataAdapter<T> {

    private final int mLayoutRes;
    /**
     * Owned by the adapter: the constructors and setNewData copy into it rather than keep the
     * caller's list.
     */
    private final List<T> mData = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemClickListener onItemChildClickListener;

    public BaseRecyclerAdapter(int layoutRes) {
        this(layoutRes, null);
    }

    public BaseRecyclerAdapter(int layoutRes, List<T> data) {
        mLayoutRes = layoutRes;
        if (data != null) {
            mData.addAll(data);
        }
    }

    /**
     * data is null when position is past the data (getItemCount overridden).
     */
    public abstract void onBindHolder(BaseViewHolder holder, T data, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the view itself, while the parent's layout
        // params are still applied.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // A new listener is set on each bind, and it reports the position the row had when it was
        // last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        onBindHolder(holder, position < mData.size() ? mData.get(position) : null, position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Makes that child view report its clicks to onItemChildClickListener with this position.
     */
    public void setItemChildClick(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemClick(null, v, position, position);
                }
            }
        });
    }

    @Override
    public List<T> getData() {
        return mData;
    }

    @Override
    public void setNewData(List<T> data) {
        // Copying first keeps this correct when data is getData() itself; clearing mData would
        // otherwise empty the source before addAll.
        List<T> newData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        mData.clear();
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        // Notifies even when data is null, and redraws every row rather than only the appended
        // range.
        notifyDataSetChanged();
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public AdapterView.OnItemClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnItemChildClickListener(AdapterView.OnItemClickListener listener) {
        onItemChildClickListener = listener;
    }
}
