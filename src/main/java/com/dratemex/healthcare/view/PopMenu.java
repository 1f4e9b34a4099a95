/*
 * Builds a dropdown PopupWindow around a vertical LinearLayout. Its rows are regenerated from two
 * parallel lists, icon resource ids and labels, each time either list grows. The number of rows
 * follows the labels list, and icons attach by index, so a label without a matching icon shows
 * only text. A tap dismisses the window first, then reports the row index to the listener if one
 * is set.
 */
package com.dratemex.healthcare.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单：每项一个图标和一个文字，图标与文字按下标对应，点击时回调该项的下标并关闭菜单。
 */
public class PopMenu {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private Context context;
    private List<Integer> images = new ArrayList<Integer>();
    private List<String> items = new ArrayList<String>();
    private OnItemClickListener listener;
    private PopupWindow popupWindow;
    private LinearLayout menu;

    public PopMenu(Context context) {
        this.context = context;
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.parseColor("#3C3F41"));
        // Uses a fixed 150dp width, with height wrapping the rows. Being focusable and
        // outside-touchable with a non-null background lets a touch outside the popup, or the back
        // key, close it.
        popupWindow = new PopupWindow(menu, dp(150), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Appends rather than replaces, so a second call adds more icons. The order of calls relative
     * to addItems does not matter, because build re-creates every row.
     */
    public void addImages(int[] imageIds) {
        for (int id : imageIds) {
            images.add(id);
        }
        build();
    }

    public void addItems(String[] labels) {
        for (String label : labels) {
            items.add(label);
        }
        build();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void showAsDropDown(View parent) {
        popupWindow.showAsDropDown(parent);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void build() {
        // Clearing first stops rebuilt rows from stacking on top of the old ones.
        menu.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so that each click listener keeps its own row's index.
            final int index = i;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            // Icons beyond the number of labels are never shown.
            if (i < images.size()) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(images.get(i));
                row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            }
            TextView text = new TextView(context);
            text.setText(items.get(i));
            text.setTextColor(Color.WHITE);
            // The single-argument setTextSize uses sp units, so labels follow the user's font
            // scale.
            text.setTextSize(16);
            text.setPadding(dp(10), 0, 0, 0);
            row.addView(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before the callback, so a listener that shows the
                    // menu again leaves it open.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            menu.addView(row);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to the nearest pixel. At density 1.5, dp(150) is 225 and
        // dp(10) is 15.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
