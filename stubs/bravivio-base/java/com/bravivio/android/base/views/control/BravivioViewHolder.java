/* Stand-in for the maker's base library (not served): a RecyclerView row holder with view helpers. */
package com.bravivio.android.base.views.control;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class BravivioViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BravivioViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View getViewById(int id) {
        return getView(id);
    }

    public void onClick(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setTextView(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void displayImage(int id, String url) {
        ImageView imageView = (ImageView) getView(id);
        Glide.with(imageView).load(url).into(imageView);
    }
}
