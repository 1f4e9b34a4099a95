/*
 * Callback for clicks inside list rows. The two overloads carry the row position plus different
 * extra flags.
 */
package com.dratemex.healthcare.interfaces;

/**
 * 列表项内控件点击回调
 */
public interface OnAdapterClickInterface {

    void onClick(int position, boolean flag);

    void onClick(int position, int flag, boolean b);
}
