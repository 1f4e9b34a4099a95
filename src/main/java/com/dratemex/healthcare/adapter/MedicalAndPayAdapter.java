/*
 * Lists visit and payment records as rows of title, date, content, optional price, state and
 * record id, and hands a click on a row to the OnAdapterClickInterface. The id given to the
 * constructor picks one of two modes for every row: 0 shows a fixed 去付费 state and hides the price,
 * and any other value shows the record's own state and its price. Views are recycled through a
 * ViewHolder stored in the row's tag, so each bind sets again the visibilities it changes.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.OnAdapterClickInterface;
import com.dratemex.healthcare.model.PatientPay;

import java.util.List;

/**
 * 就诊与缴费数据列表适配器
 * 
 */
public class MedicalAndPayAdapter extends BaseAdapter {
    private Context context;
    private List<PatientPay> patientPays;
    /**
     * Mode flag read in getView and passed unchanged as the second argument of every click
     * callback.
     */
    private int id;
    private OnAdapterClickInterface onAdapterClickInterface;

    public MedicalAndPayAdapter(final int id, Context context, List<PatientPay> patientPays,
            OnAdapterClickInterface onAdapterClickInterface) {
        super();
        this.context = context;
        this.patientPays = patientPays;
        this.onAdapterClickInterface=onAdapterClickInterface;
        this.id=id;
    }

    
    @Override
    public int getCount() {
        return patientPays.size();
    }

    @Override
    public Object getItem(int position) {
        return patientPays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_medical_and_pay, null);
            holder.ll_item_medicalAndPay = (LinearLayout) convertView.findViewById(R.id.ll_item_medicalAndPay);
            holder.tv_item_medicalAndPay_type = (TextView) convertView.findViewById(R.id.tv_item_medicalAndPay_type);
            holder.tv_item_medicalAndPay_date = (TextView) convertView.findViewById(R.id.tv_item_medicalAndPay_date);
            holder.tv_item_medicalAndPay_doctorType = (TextView) convertView.findViewById(R.id.tv_item_medicalAndPay_doctorType);
            holder.tv_item_medicalAndPay_doctorName = (TextView) convertView.findViewById(R.id.tv_item_medicalAndPay_doctorName);
            holder.tv_item_medicalAndPay_price = (TextView) convertView.findViewById(R.id.tv_item_medicalAndPay_price);
            holder.tv_item_medicalAndPay_state = (TextView) convertView.findViewById(R.id.tv_item_medicalAndPay_state);
            holder.ll_item_medicalAndPay_state = (LinearLayout) convertView.findViewById(R.id.ll_item_medicalAndPay_state);
            holder.ll_item_medicalAndPay_id = (LinearLayout) convertView.findViewById(R.id.ll_item_medicalAndPay_id);
            holder.tv_item_medicalAndPay_id = (TextView) convertView.findViewById(R.id.tv_item_medicalAndPay_id);
            holder.ll_item_medicalAndPay_price = (LinearLayout) convertView.findViewById(R.id.ll_item_medicalAndPay_price);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (patientPays.size()>0) {
            PatientPay patientPay =patientPays.get(position);
            // The price block starts hidden on each bind and is shown again only in the non-zero
            // mode, so a recycled row never keeps a stale price block.
            holder.ll_item_medicalAndPay_price.setVisibility(View.GONE);
            holder.tv_item_medicalAndPay_type.setText(patientPay.getTitle());
            // Keeps characters 5 to 15 of the creation date string and drops its first five; the
            // string must be at least 16 characters long or substring throws.
            holder.tv_item_medicalAndPay_date.setText(patientPay.getCreatDate().substring(5, 16));
            // A content equal to the bare label 检查内容： alone is replaced by text stating that no
            // examination part applies.
            holder.tv_item_medicalAndPay_doctorType.setText("检查内容：".equals(patientPay.getContent())?"检查内容：无对应检查部位":patientPay.getContent());
            // A price starting with a dot gets a leading zero, so ".5" shows as 价格：0.5元; a null or
            // empty price is set as it is.
            if(!TextUtils.isEmpty(patientPay.getPrice())) {
            	holder.tv_item_medicalAndPay_price.setText("价格："+(patientPay.getPrice().startsWith(".")?"0"+patientPay.getPrice():patientPay.getPrice())+"元");
            }else {
            	holder.tv_item_medicalAndPay_price.setText(patientPay.getPrice());
			}
            if (id==0) {
            	holder.ll_item_medicalAndPay_price.setVisibility(View.GONE);
            	holder.tv_item_medicalAndPay_state.setText("去付费");
                holder.ll_item_medicalAndPay_id.setVisibility(View.VISIBLE);
                holder.tv_item_medicalAndPay_id.setText(patientPay.getId());
			}else {
				holder.tv_item_medicalAndPay_state.setText(patientPay.getState());
				holder.ll_item_medicalAndPay_price.setVisibility(View.VISIBLE);
				holder.ll_item_medicalAndPay_id.setVisibility(View.VISIBLE);
				holder.tv_item_medicalAndPay_id.setText(patientPay.getId());
			}
            // A new listener is set on every bind so that a recycled row reports its current
            // position, not the one it was created for.
            holder.ll_item_medicalAndPay.setOnClickListener(new View.OnClickListener() {
  
                @Override
                public void onClick(View v) {
                    onAdapterClickInterface.onClick(position,id,true);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout ll_item_medicalAndPay;
        TextView tv_item_medicalAndPay_type;
        TextView tv_item_medicalAndPay_date;
        TextView tv_item_medicalAndPay_doctorType;
        TextView tv_item_medicalAndPay_doctorName;
        TextView tv_item_medicalAndPay_price;
        TextView tv_item_medicalAndPay_state;
        LinearLayout ll_item_medicalAndPay_state;
        LinearLayout ll_item_medicalAndPay_id;
        TextView tv_item_medicalAndPay_id;
        LinearLayout ll_item_medicalAndPay_price;
    }
}
