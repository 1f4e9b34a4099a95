/*
 * Binds DrugFirmInfo entries to rows showing each pharmacy's name, total price, address and logo.
 * The logo is loaded asynchronously by xUtils BitmapUtils from a server URL built from the firm id
 * and GlobalVar.hospitalCode. Row taps are not handled here. They go to the
 * OnAdapterClickInterface given at construction, along with the row position and the ll_drugStore
 * id, so the owning screen decides what a tap does.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.OnAdapterClickInterface;
import com.dratemex.healthcare.model.DrugFirmInfo;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.List;

public class DrugstoreAdapter extends BaseAdapter {

    private Context context;
    private List<DrugFirmInfo> drugFirmInfos;
    /**
     * Receives every row tap; the owner uses the position to look up the firm in its own list.
     */
    private OnAdapterClickInterface onAdapterClickInterface;

    public DrugstoreAdapter(Context context, List<DrugFirmInfo> drugFirmInfos, OnAdapterClickInterface onAdapterClickInterface) {
        this.context = context;
        this.drugFirmInfos = drugFirmInfos;
        this.onAdapterClickInterface = onAdapterClickInterface;
    }

    @Override
    public int getCount() {
        return drugFirmInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return drugFirmInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_drugstore, null);
            holder = new ViewHolder();
            holder.ll_drugStore = (LinearLayout) convertView.findViewById(R.id.ll_drugStore);
            holder.iv_drugStoreLogo = (ImageView) convertView.findViewById(R.id.iv_drugStoreLogo);
            holder.tv_drugStoreName = (TextView) convertView.findViewById(R.id.tv_drugStoreName);
            holder.tv_drugStoreSum = (TextView) convertView.findViewById(R.id.tv_drugStoreSum);
            holder.tv_drugStoreAddress = (TextView) convertView.findViewById(R.id.tv_drugStoreAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are filled only when the list has entries; otherwise the view is returned unbound.
        if (drugFirmInfos.size() > 0) {
            DrugFirmInfo drugFirmInfo = drugFirmInfos.get(position);
            holder.tv_drugStoreName.setText(drugFirmInfo.getDrugFirmName());
            // The price is joined with a currency suffix: a total of 12.5 shows as "12.5元".
            holder.tv_drugStoreSum.setText(drugFirmInfo.getTotalPrice() + "元");
            holder.tv_drugStoreAddress.setText("地址：" + drugFirmInfo.getAddress());
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            // For drugFirmId 7 and hospitalCode "H1", this requests httpUrl +
            // "drug/getDrugFirmImgById.html?drugFirmId=7&hospitalCode=H1".
            bitmapUtils.display(holder.iv_drugStoreLogo, GlobalVar.httpUrl + "drug/getDrugFirmImgById.html?drugFirmId="
                    + drugFirmInfo.getDrugFirmId() + "&hospitalCode="+GlobalVar.hospitalCode);
            // A new listener is set on every bind, replacing the one left on a recycled row so the
            // tap reports the current position.
            holder.ll_drugStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row index, the tapped view's id and the flag true to the owner's
                    // callback.
                    onAdapterClickInterface.onClick(position, R.id.ll_drugStore, true);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views in the tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        LinearLayout ll_drugStore;
        ImageView iv_drugStoreLogo;
        TextView tv_drugStoreName;
        TextView tv_drugStoreSum;
        TextView tv_drugStoreAddress;
    }
}
