package com.dratemex.healthcare.video;

import android.view.View;

/**
 * Generic click callback; T is the type of the item at the clicked position.
 */
public interface OnItemClickListener<T> {

    /**
     * 单击事件监听
     * @param v View对象
     * @param position 被点击的位置
     * @param o 被点击的位置对应的对象
     */
    void onItemClickListener(View v, int position, T o);

}
