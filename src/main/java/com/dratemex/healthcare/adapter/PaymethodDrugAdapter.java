/*
 * Lists the drugs of a prescription for payment: name, origin, quantity with unit, package spec
 * and either a total price or a no-drug note. Each bind fills every text, turning nulls into empty
 * text or a zero quantity. It sets all five texts to a dark colour for a priced drug and to a
 * light one when the note is shown. Rows are recycled through a ViewHolder in the view tag.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.HisDrug;

import java.util.List;

/**
 * 就诊与缴费处方数据列表适配器
 * 
 */
public class PaymethodDrugAdapter extends BaseAdapter {
    private Context context;
    private List<HisDrug> hisDrugs;
    /**
     * Taken from the constructor's context and kept, so getView can read colours from it.
     */
    private Resources resources;
    public PaymethodDrugAdapter(Context context, List<HisDrug> hisDrugs) {
		super();
		this.context = context;
		this.hisDrugs = hisDrugs;
		this.resources = context.getResources();
	}

    
    @Override
    public int getCount() {
        return hisDrugs.size();
    }

    @Override
    public Object getItem(int position) {
        return hisDrugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_paymethod_drug, null);
            holder = new ViewHolder();
            holder.tv_paymethodDrugName = (TextView) convertView.findViewById(R.id.tv_paymethodDrugName);
            holder.tv_paymethodProducAreaName = (TextView) convertView.findViewById(R.id.tv_paymethodProducAreaName);
            holder.tv_paymethodPackageNum = (TextView) convertView.findViewById(R.id.tv_paymethodPackageNum);
            holder.tv_paymethodPackageSpec = (TextView) convertView.findViewById(R.id.tv_paymethodPackageSpec);
            holder.tv_paymethodDrugPrice = (TextView) convertView.findViewById(R.id.tv_paymethodDrugPrice);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        HisDrug hisDrug = hisDrugs.get(position);
        // A null or empty drug name returns the row with its fields emptied.
        if (hisDrug.getDrugName()==null||"".equals(hisDrug.getDrugName())) {
            holder.tv_paymethodDrugName.setText("");
            holder.tv_paymethodProducAreaName.setText("");
            holder.tv_paymethodPackageNum.setText("");
            holder.tv_paymethodPackageSpec.setText("");
            holder.tv_paymethodDrugPrice.setText("");
            // Returning here skips the colour step, so the row keeps whatever colour its previous
            // bind set.
            return convertView;
        }
        holder.tv_paymethodDrugName.setText(hisDrug.getDrugName());
        holder.tv_paymethodProducAreaName.setText(hisDrug.getProducAreaName()==null?"":hisDrug.getProducAreaName());
        // A null count becomes 0 and a null unit is dropped, so count 2 with unit 盒 shows 2盒 and
        // both null show 0.
        holder.tv_paymethodPackageNum.setText((hisDrug.getPackageNum()==null?"0":hisDrug.getPackageNum())+(hisDrug.getPackageUnit()==null?"":hisDrug.getPackageUnit()));
        // A spec such as 10mg shows as [10mg]; a null spec leaves the text empty rather than
        // showing [].
        holder.tv_paymethodPackageSpec.setText(hisDrug.getPackageSpec()==null?"":"["+hisDrug.getPackageSpec()+"]");
        // A null or empty note means the drug is in stock and its price is shown; otherwise the
        // note takes the price's place.
        if (hisDrug.getNoDrugTip()==null||"".equals(hisDrug.getNoDrugTip())){//有药,显示药的价格
        	// A reused row that showed a missing drug gets the layout's dark text back.
        	setTextColor(holder, resources.getColor(R.color.black_dark));
        	// The 元 suffix applies only to a non-null price, and a leading dot gets a zero, so .8
        	// shows as 0.8元.
        	holder.tv_paymethodDrugPrice.setText(hisDrug.getTotalPrice()==null?"":(hisDrug.getTotalPrice().startsWith(".")?"0"+hisDrug.getTotalPrice():hisDrug.getTotalPrice())+"元");
		}else {//无药提示
			setTextColor(holder, resources.getColor(R.color.black_light));
			holder.tv_paymethodDrugPrice.setText(hisDrug.getNoDrugTip());
		}
        
        return convertView;
    }

    /** The five texts of a row in one colour. */
    private void setTextColor(ViewHolder holder, int color) {
        holder.tv_paymethodDrugName.setTextColor(color);
        holder.tv_paymethodDrugPrice.setTextColor(color);
        holder.tv_paymethodProducAreaName.setTextColor(color);
        holder.tv_paymethodPackageNum.setTextColor(color);
        holder.tv_paymethodPackageSpec.setTextColor(color);
    }

    private class ViewHolder {
        TextView tv_paymethodDrugName;
        TextView tv_paymethodProducAreaName;
        TextView tv_paymethodPackageNum;
        TextView tv_paymethodPackageSpec;
        TextView tv_paymethodDrugPrice;
    }
}
