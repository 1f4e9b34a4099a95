/*
 * Shows a list of ReportDate records as rows of a ListView: each row gets the hospital name, the
 * creation date and a report name that is marked, and can be shortened, for DOCMR records. The
 * list held in visitreportsList is used for the count, for item lookup and for row binding, so
 * replacing it through setVisitreportsList or refreshData changes what later getView calls read.
 * Only refreshData also tells the ListView to redraw.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.ReportDate;

import java.util.List;

/**
 * 就诊记录适配器
 * 
 * 
 */
public class VisitRecordAdapter extends BaseAdapter {
	
	private List<ReportDate> visitreportsList;
	private Context mContext;
	private ListView vr_visitRecordListView;
	private String hospitalCode, reportId, reportType;
	private View view;
	 
	public List<ReportDate> getVisitreportsList() {
		return visitreportsList;
	}

	public void setVisitreportsList(List<ReportDate> visitreportsList) {
		this.visitreportsList = visitreportsList;
	}

	public VisitRecordAdapter(Context Context, List<ReportDate> reports,
			ListView vr_visitRecordListView) {
		this.mContext = Context;
		this.visitreportsList = reports;
		this.vr_visitRecordListView = vr_visitRecordListView;
	}

	@Override
	public int getCount() {
		return visitreportsList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitreportsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null argument keeps the current list, but notifyDataSetChanged still runs, so the ListView
	 * redraws from the old data.
	 */
	public void refreshData(List<ReportDate> reports) {
		if (reports != null) {
			visitreportsList = reports;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ReportDate reportDate = visitreportsList.get(position);
		String reportType = reportDate.getType();
		String reportName = reportDate.getReportName();
		ViewHolder viewholder = new ViewHolder();
		/**
		 * initial ui
		 */
		if (view == null) {
			// A row is inflated only when the ListView hands in no recycled view; its three
			// TextViews are looked up once and kept in the tag, so recycled rows skip
			// findViewById.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.visit_record_list, null);
			viewholder.vr_hospitalName = (TextView) view
					.findViewById(R.id.vr_hospitalName);
			viewholder.vr_reportdate = (TextView) view
					.findViewById(R.id.vr_reportDate);
			viewholder.vr_reportName = (TextView) view
					.findViewById(R.id.vr_ReportName);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();

		}
		/**
		 * display report infomation
		 */
		viewholder.vr_hospitalName.setText(reportDate.getHospitalName());
		viewholder.vr_reportdate.setText(reportDate.getCreateDate());
		// 区分门诊和住院病程的记录
		if (reportType.equals("DOCMR")) {
			// A 25-character name is cut to its first 20 characters plus "...(病程)", while a
			// 12-character name keeps all 12 characters followed by three spaces and "(病程)".
			if (reportName.length() >= 20) {
				reportName = reportName.substring(0, 20);
				viewholder.vr_reportName.setText(reportName + "...(病程)");
			} else {
				viewholder.vr_reportName.setText(reportName + "   (病程)");
			}
		} else
			viewholder.vr_reportName.setText(reportName);
		return view;
	}

	static final class ViewHolder {
		TextView vr_hospitalName;
		TextView vr_reportName;
		TextView vr_reportdate;
	}

}
