/*
 * Binds a list of DoctorMaintainMr medical records to list rows that show the report date, record
 * type, content text and a grid of the record's images. getView gives each row's grid a fresh
 * DiseaseGalleryAdapter and two callbacks that both act on the record at that position. Tapping an
 * image opens GeneralActivity with a web page URL built from that image's path. The callback
 * registered through setOnTouchInvalidPositionListener opens EditMedicalRecordActivity for result,
 * which needs the context to be an Activity. refreshData swaps in a new list and asks the ListView
 * to redraw, and loadImageFromUrl is a standalone helper that fetches a Drawable over the network.
 */
package com.dratemex.healthcare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.EditMedicalRecordActivity;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.model.DoctorMaintainMr;
import com.dratemex.healthcare.model.DoctorMrImage;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.view.mGridView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class DiseaseHistoryAdapter extends BaseAdapter {
	private List<DoctorMaintainMr> list;
	/**
	 * Static, so one context is shared by every instance, and each new adapter overwrites it.
	 */
	private static Context mContext;
	private String imageurl;
	private String imurl;
	private List<String> urlimage;
	private List<ImageView> listItem;
	private ListView mrh_listView;
	/**
	 * Request code for startActivityForResult; the hosting Activity's onActivityResult receives it
	 * when editing returns.
	 */
	private int EDIT_RECORD_REQUEST = 1;
	private List<DoctorMaintainMr> doctorMaintainMr;
	private int firstLogin = 0;

	@SuppressWarnings("static-access")
	public DiseaseHistoryAdapter(Context context, List<DoctorMaintainMr> mlist,
                                 ListView mrh_listView) {
		super();
		this.mContext = context;
		this.list = mlist;
		this.mrh_listView = mrh_listView;

		// On API levels above Gingerbread, this replaces the calling thread's StrictMode policy
		// with one that permits everything, so blocking network reads such as loadImageFromUrl are
		// not flagged on that thread.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public List<DoctorMaintainMr> getList() {
		return list;
	}

	public void setList(List<DoctorMaintainMr> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final List<String> imageHttpPath = new ArrayList<String>();
        // Held as final so that both grid callbacks refer to this position's record, even after
        // the row view is recycled.
        final DoctorMaintainMr doctorMr = list.get(position);
		listItem = new ArrayList<ImageView>();
		// Inflates and caches the child views only for a new row; a recycled row reuses its
		// ViewHolder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_patient_disease_history, null);

			holder.pd_showsubtime = (TextView) convertView
					.findViewById(R.id.pd_showsubtime);
			holder.pd_showclassify = (TextView) convertView
					.findViewById(R.id.pd_showclassify);
			holder.pt_diseasecontent = (TextView) convertView
					.findViewById(R.id.pd_diseasecontent);
			holder.pd_gallery = (mGridView) convertView
					.findViewById(R.id.gallery_disease);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.pd_showsubtime.setText(list.get(position).getReportDate());
		holder.pd_showclassify.setText(list.get(position).getMrTypeUserId());
		holder.pt_diseasecontent.setText(list.get(position).getMrContent());
		// Re-registered on every bind, so a recycled grid is tied to the current record and not
		// the one it showed before.
		holder.pd_gallery.setOnTouchInvalidPositionListener(doctorMr, onTouchInvalidPositionListener);
        holder.pd_gallery.setAdapter(new DiseaseGalleryAdapter(mContext,
                list.get(position).getDoctorMrImages()));
        holder.pd_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Here position is the image index within this record's getDoctorMrImages, not the
                // list row; it shadows the outer parameter.
                String imgPath = doctorMr.getDoctorMrImages().get(position).getImgPath();
                // The path is appended unencoded: imgPath "a.jpg" gives webUrl +
                // "doctor/jumpImpAmplification.html?imgPath=a.jpg".
                String NewsUrl = GlobalVar.webUrl + "doctor/jumpImpAmplification.html?imgPath="+imgPath;
                Intent GCI = new Intent(mContext, GeneralActivity.class);
                GCI.putExtra("URL", NewsUrl);
                mContext.startActivity(GCI);
            }
        });
		return convertView;
	}


    /**
     * Shared by all rows; the record arrives as an argument, so a single instance serves every
     * row.
     */
    private mGridView.OnTouchInvalidPositionListener onTouchInvalidPositionListener = new mGridView.OnTouchInvalidPositionListener() {
        @Override
        public boolean onTouchInvalidPosition(DoctorMaintainMr doctorMr) {
            try {
                Intent intent = new Intent(mContext,
                        EditMedicalRecordActivity.class);
                intent.putExtra("doctorMr", doctorMr);
                ((Activity)mContext).startActivityForResult(intent,
                        EDIT_RECORD_REQUEST);
            } catch (Exception e) {
                // A non-Activity context makes the cast throw; the exception is printed and
                // nothing is launched.
                e.printStackTrace();
            }
            return false;
        }
    };

	/**
	 * A null argument keeps the current list but still triggers a redraw.
	 */
	public void refreshData(List<DoctorMaintainMr> list) {
		if (list != null) {
			this.list = list;
		}
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		TextView pd_showsubtime;
		TextView pd_showclassify;
		TextView pt_diseasecontent;
		mGridView pd_gallery;
		ImageView pd_photo_1;
        ImageView pd_photo_2;
        ImageView pd_photo_3;
        ImageView pd_photo_4;
        ImageView pd_photo_5;
	}
	/**
	 * Opens the URL and decodes its content into a Drawable; an IOException propagates to the
	 * caller, and running out of memory yields null after a log line and a short toast.
	 */
	public static Drawable loadImageFromUrl(String url, Context con)
			throws IOException {
		URL m = new URL(url);
		// Casting assumes the URL's content handler returns a stream; any other content type
		// throws ClassCastException.
		InputStream i = (InputStream) m.getContent();
		Drawable d = null;
		try {
			d = Drawable.createFromStream(i, "src");
		} catch (OutOfMemoryError e) {
			System.out.println("试图显示图片时内存溢出");
			Toast.makeText(con, "无法查看大图：内存不足", Toast.LENGTH_SHORT).show();
		}
		return d;
	}
}
