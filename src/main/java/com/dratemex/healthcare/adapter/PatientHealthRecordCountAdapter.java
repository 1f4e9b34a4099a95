/*
 * Shows a patient's health-record summaries in a ListView, grouping rows under a date header and
 * labelling each row by its record type with a set of record-kind icons. getView compares each
 * row's treatment date with the row above to decide whether the header shows. It then picks a
 * title and a type label from the type code and turns the comma-separated sort string into icons.
 * The fields BPHRC and BPHRC_A are overwritten on every getView call and hold the current and
 * previous records only during that call. Recycled rows keep their ViewHolder in the view tag.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.BlPatientHealthrecordCount;

import java.util.List;

public class PatientHealthRecordCountAdapter extends BaseAdapter {
	private List<BlPatientHealthrecordCount> listDate;
	private Context context;
	private String userPatientId;
	private BlPatientHealthrecordCount BPHRC, BPHRC_A;
	

	public PatientHealthRecordCountAdapter(Context context,
			List<BlPatientHealthrecordCount> listDate, ListView hr_list_patient) {
		super();
		this.context = context;
		this.listDate = listDate;

	}

	public List<BlPatientHealthrecordCount> getListDate() {
		return listDate;
	}

	/**
	 * Replaces the list without notifying the view; refreshData does both.
	 */
	public void setListDate(List<BlPatientHealthrecordCount> listDate) {
		this.listDate = listDate;
	}

	@Override
	public int getCount() {
		return listDate.size();
	}

	@Override
	public Object getItem(int position) {
		return listDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		BPHRC = listDate.get(position);
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_patienthealthcount, null);
			holder.phr_reportDate = (TextView) convertView.findViewById(R.id.phr_reportDate);
			holder.phr_hospitalName = (TextView) convertView.findViewById(R.id.phr_hospitalName);
			holder.phr_type = (TextView) convertView.findViewById(R.id.phr_type);

			holder.phr_chufang = (ImageView)convertView.findViewById(R.id.phr_chufang);
			holder.phr_jiancha = (ImageView)convertView.findViewById(R.id.phr_jiancha);
			holder.phr_jianyan = (ImageView)convertView.findViewById(R.id.phr_jianyan);
			holder.phr_bingli = (ImageView)convertView.findViewById(R.id.phr_bingli);
			holder.phr_shoushu = (ImageView)convertView.findViewById(R.id.phr_shoushu);
			holder.phr_dateitem = (LinearLayout) convertView
					.findViewById(R.id.phr_dateitem);
			holder.phr_mrsort = (TextView) convertView
					.findViewById(R.id.phr_mrsort);
			holder.phr_sort = (LinearLayout) convertView
					.findViewById(R.id.phr_sort);
			holder.phr_xindian = (ImageView)convertView.findViewById(R.id.phr_xindian);
			holder.pht_taixin = (ImageView)convertView.findViewById(R.id.phr_taiixn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Made visible first, because a recycled row may have had its header hidden for an earlier
		// position.
		holder.phr_dateitem.setVisibility(View.VISIBLE);
		userPatientId = BPHRC.getUsersPatientId();

		String date_1 = BPHRC.getTreat_date();
		// The header shows only when the date differs from the previous row's, and row 0 always
		// shows its date. For dates X, X, Y the headers appear on rows 0 and 2 only.
		if (position > 0) {
			BPHRC_A = listDate.get(position - 1);
			String date_2 = BPHRC_A.getTreat_date();
			if (!date_1.equals(date_2)) {
				holder.phr_reportDate.setText(date_1);
			} else {
				holder.phr_dateitem.setVisibility(View.GONE);

			}
		} else {
			holder.phr_reportDate.setText(date_1);
		}

		String type = BPHRC.getType();

		// Types 0, 1, 3, 4, 5, 8, 9 and 10 take this branch and type 2 takes the next one. Any
		// other type changes only the date header of the row.
		if(type.equals("8")||type.equals("10")||type.equals("9")||type.equals("0")||type.equals("1")||type.equals("3")||type.equals("4")
				||type.equals("5")){
			holder.phr_sort.setVisibility(View.VISIBLE);
			holder.phr_mrsort.setVisibility(View.GONE);

			String hosptialName = BPHRC.getHospital_name();
			// Titles are set here only when the hospital name is non-empty. Type 3 gets a fixed
			// follow-up title, types 4, 8, 9 and 10 get a fixed title with no type text, and the
			// rest show the hospital name.
			if (hosptialName != null && !hosptialName.equals("")) {

				if (type.equals("3")) {
					holder.phr_hospitalName.setText("高血压随访");
				} else {
					holder.phr_hospitalName.setText(hosptialName);
				}

				if(type.equals("4")){
					holder.phr_type.setText("");
					holder.phr_hospitalName.setText("心电");
				}
				if(type.equals("8")){
					holder.phr_type.setText("");
					holder.phr_hospitalName.setText("自测血压");
				}
				if(type.equals("9")){
					holder.phr_type.setText("");
					holder.phr_hospitalName.setText("运动计步");
				}
				if(type.equals("10")){
					holder.phr_type.setText("");
					holder.phr_hospitalName.setText("自建病历");
				}
			}

			// This runs after the name block, so type 5's label wins even when the hospital name
			// is empty. The other types clear the type text.
			if (type != null && !type.equals("")) {

				if (type.equals("0")) {
					holder.phr_type.setText("住院");

				} else if (type.equals("1")) {
					holder.phr_type.setText("门诊");
				}else if(type.equals("5")){
					holder.phr_type.setText("门诊");
					holder.phr_hospitalName.setText("胎心监测");
				}else {
					holder.phr_type.setText("");
				}

			}

			// Icons are cleared before the codes are read, since a recycled row still shows the
			// icons of its earlier record.
			hideIcons(holder);
			// 0-处方、1-检查、2-检验、3-病理、5-手术、6-心电
			String sort = BPHRC.getSort();
			String codes[];
			if(sort!=null&&!sort.equals("")){
			 codes = sort.split(",");
			
				// Codes are matched exactly after the split on commas, so "0,2,7" shows chufang,
				// jianyan and taixin. An unknown code such as 4, or a code with a space in it, is
				// skipped.
				for(int i = 0; i < codes.length; i++){
					if(codes[i].equals("0")){
						holder.phr_chufang.setVisibility(View.VISIBLE);
					}else if(codes[i].equals("1")){
						holder.phr_jiancha.setVisibility(View.VISIBLE);
					}else if(codes[i].equals("2")){
						holder.phr_jianyan.setVisibility(View.VISIBLE);
					}else if(codes[i].equals("3")){
						holder.phr_bingli.setVisibility(View.VISIBLE);
					}else if(codes[i].equals("5")){
						holder.phr_shoushu.setVisibility(View.VISIBLE);
					}else if(codes[i].equals("6")){
						holder.phr_xindian.setVisibility(View.VISIBLE);
					}else if(codes[i].equals("7")){
						holder.pht_taixin.setVisibility(View.VISIBLE);
					}
				}
				
				
			}

		} else if (type.equals("2")) {
			// Type 2 is labelled "诊疗记录". When sort is non-empty it shows only phr_jiancha,
			// whatever codes the string holds, and otherwise no icon.
			holder.phr_type.setText("");
			holder.phr_mrsort.setVisibility(View.GONE);
			holder.phr_hospitalName.setText("诊疗记录");
			String classify = BPHRC.getSort();
			hideIcons(holder);
			if(classify!=null&&!classify.equals("")){
				holder.phr_jiancha.setVisibility(View.VISIBLE);
			}
		} 

		return convertView;
	}

	/** Hides every record-kind icon of a row. */
	private void hideIcons(ViewHolder holder) {
		holder.phr_chufang.setVisibility(View.GONE);
		holder.phr_jiancha.setVisibility(View.GONE);
		holder.phr_jianyan.setVisibility(View.GONE);
		holder.phr_bingli.setVisibility(View.GONE);
		holder.phr_shoushu.setVisibility(View.GONE);
		holder.phr_xindian.setVisibility(View.GONE);
		holder.pht_taixin.setVisibility(View.GONE);
	}

	/**
	 * A null list keeps the current one, but the view is still told to redraw.
	 */
	public void refreshData(List<BlPatientHealthrecordCount> listDate) {
		if (listDate != null)
			this.listDate = listDate;
		notifyDataSetChanged();
	}

	static final class ViewHolder {

		TextView phr_reportDate;
		TextView phr_hospitalName;
		
		ImageView phr_xindian;
		ImageView pht_taixin;
		TextView phr_type;
		ImageView phr_chufang;
		ImageView phr_jiancha;
        ImageView phr_jianyan;
        ImageView phr_bingli;
        ImageView phr_shoushu;
        LinearLayout phr_dateitem;
        TextView phr_mrsort;
        LinearLayout phr_sort;

	}

}
