/* Stand-in for the maker's base library (not served): a dialog menu (optional title, then a list of items
 * with subtitle and icon) shown in the centre or at the bottom over a dim mask; a click dismisses and calls back. */
package com.bravivio.android.base.views.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravivio.android.base.listener.OnBravivioMenuClick;

import java.util.ArrayList;
import java.util.List;

public class BravivioPopupMenu {
    private final Context context;
    private final List<BravivioMenuItem> items = new ArrayList<>();
    private String title;
    private int lineColor = 0xFFE5E5E5, lineMargin = 1;

    private BravivioPopupMenu(Context context) {
        this.context = context;
    }

    public static BravivioPopupMenu newInstance(Context context) {
        return new BravivioPopupMenu(context);
    }

    public BravivioPopupMenu setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Colour of the line between rows. */
    public BravivioPopupMenu setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    /** Thickness in px of the line between rows. */
    public BravivioPopupMenu setLineMargin(int lineMargin) {
        this.lineMargin = lineMargin;
        return this;
    }

    public BravivioPopupMenu addItem(String title, String subTitle, OnBravivioMenuClick listener) {
        return addItem(title, subTitle, 0, listener);
    }

    public BravivioPopupMenu addItem(String title, String subTitle, int iconRes, OnBravivioMenuClick listener) {
        items.add(new BravivioMenuItem(title, subTitle, iconRes, listener));
        return this;
    }

    public void showFromCenterMask() {
        show(Gravity.CENTER, (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
    }

    public void showFromBottomMask() {
        show(Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void show(int gravity, int width) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = dp(15);
        if (title != null) {
            TextView tvTitle = text(title, 17, 0xFF333333);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(pad, pad, pad, pad);
            list.addView(tvTitle);
        }
        for (final BravivioMenuItem item : items) {
            if (list.getChildCount() > 0) {
                View line = new View(context);
                line.setBackgroundColor(lineColor);
                list.addView(line, new LinearLayout.LayoutParams(-1, Math.max(1, lineMargin)));
            }
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad * 2 / 3, pad, pad * 2 / 3);
            if (item.iconRes != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(item.iconRes);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(36), dp(36));
                lp.rightMargin = pad;
                row.addView(icon, lp);
            }
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(item.title, 16, 0xFF333333));
            if (item.subTitle != null) texts.addView(text(item.subTitle, 12, 0xFF999999));
            row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (item.listener != null) item.listener.onClick(item, v);
                }
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        dialog.setContentView(scroll);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        dialog.show();
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
