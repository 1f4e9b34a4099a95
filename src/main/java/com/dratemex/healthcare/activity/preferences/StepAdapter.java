/*
 * Binds a list of ExerciseTest records to an Android list view, with one row per record showing
 * the user name, the step count and a 1-based rank. Each row is inflated from item_step once and
 * then reused, with a ViewHolder stored as the row's tag so later binds skip the view lookups.
 * Tapping a row's ln_step area opens GeneralActivity on that record's user step history page. The
 * list is kept by reference, and setListDate only swaps it without refreshing the view.
 */
package com.dratemex.healthcare.activity.preferences;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Comparator;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.ArrayList;

public class StepAdapter extends BaseAdapter implements Comparator
{
	private Context context;
	private ArrayList<ExerciseTest> listDate;

	public StepAdapter(Context context,
			ArrayList<ExerciseTest> listDate)
	{
		this.context = context;
		this.listDate = listDate;
	}

	public ArrayList<ExerciseTest> getListDate()
	{
		return listDate;
	}

	public void setListDate(ArrayList<ExerciseTest> listDate)
	{
		this.listDate = listDate;
	}

	@Override
	public int getCount()
	{
		return listDate.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listDate.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids change whenever rows are inserted or removed.
		return position;
	}

	public View getView(final int position,
			View convertView, ViewGroup parent)
	{
		final ExerciseTest exerciseTest = listDate
				.get(position);

		ViewHolder viewHolder = null;

		// A null convertView means a new row, so its child views are looked up and cached; a
		// recycled row brings its holder back through the tag.
		if (null == convertView)
		{
			convertView = LayoutInflater.from(
					context).inflate(
					R.layout.item_step, null);

			viewHolder = new ViewHolder();

			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);

			viewHolder.tv_paixu = (TextView) convertView
					.findViewById(R.id.tv_paixu);

			viewHolder.tv_step = (TextView) convertView
					.findViewById(R.id.tv_step);
			
			viewHolder.ln_step = (LinearLayout) convertView.findViewById(R.id.ln_step);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView
					.getTag();
		}
		
		// The listener is set again on every bind so that a recycled row opens the history of the
		// record it now shows, not the one it showed first.
		viewHolder.ln_step.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context, GeneralActivity.class);
					intent.putExtra("URL", GlobalVar.httpUrl+"healthType/goToStepNumPage.html?userId="+exerciseTest.getUserId());
					intent.putExtra("hideTitle", "历史记录");
					context.startActivity(intent);
				} catch (NullPointerException e) {
					// Any NullPointerException while building or starting the intent shows this
					// toast instead of crashing.
					Toast.makeText(context, "请进入百灵健康查询记录", Toast.LENGTH_LONG).show();
				}
			}
		});

		String patientName = exerciseTest
				.getUser_name();

		viewHolder.tv_name.setText(patientName);

		String step = exerciseTest
				.getExerciseSteps();

		// A missing step count is shown as zero steps.
		if (step == null)
		{
			viewHolder.tv_step.setText("0步");
		} else
		{
			viewHolder.tv_step.setText(step);
		}
		
		// The rank follows list order, so position 0 shows 1.
		viewHolder.tv_paixu.setText(String.valueOf(position+1));

		return convertView;
	}

	static final class ViewHolder
	{
		TextView tv_name;
		TextView tv_paixu;
		TextView tv_step;
		LinearLayout ln_step;

		TextView tv_time;
	}

	/**
	 * Every pair compares as equal, so a stable sort with this comparator leaves the order
	 * unchanged.
	 */
	@Override
	public int compare(Object object1,
			Object object2)
	{
		return 0;
	}
}
