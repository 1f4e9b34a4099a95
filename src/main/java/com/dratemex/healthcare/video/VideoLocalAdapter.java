/*
 * Shows every FileDownloader task as a RecyclerView row and, as the library's retryable status
 * listener, keeps those rows current while downloads change state. initData loads the task list,
 * and onBindViewHolder fills each row and records its view in mConvertViews under the task url.
 * Each status callback looks up that view by url and edits its widgets directly; when no view is
 * cached, it calls update(), which reloads every task and rebinds all rows. In edit mode, rows
 * show checkboxes whose choices collect in mSelectedDownloadFileInfos and are reported through
 * OnItemSelectListener. Tapping a row pauses, starts, plays or re-downloads its task, depending on
 * the task's status.
 */
package com.dratemex.healthcare.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratemex.healthcare.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * 下载管理列表数据适配器，监听下载状态并刷新对应的列表项
 * 
 */
public class VideoLocalAdapter extends RecyclerView.Adapter<VideoLocalAdapter.ViewHolder> implements
        OnRetryableFileDownloadStatusListener {
	/**
	 * Used for string lookups, toasts and starting the player activity, so it must stay usable for
	 * as long as the adapter gets callbacks.
	 */
	Context mContext;
    private static final String TAG = VideoLocalAdapter.class.getSimpleName();

    private Toast mToast;
    /**
     * Maps a task url to the item view currently bound for it, so status callbacks can change one
     * row without rebinding the list. A view is in the map under at most one url at a time,
     * because binding removes its old entry first.
     */
    private Map<String, View> mConvertViews = new LinkedHashMap<String, View>();
    /**
     * Tasks the user has checked. Membership is tested with contains and remove, so it relies on
     * DownloadFileInfo equality.
     */
    private List<DownloadFileInfo> mSelectedDownloadFileInfos = new ArrayList<DownloadFileInfo>();
    /**
     * Row data in adapter order. Only the list's contents are ever replaced, never the list object
     * itself, so the synchronized wrapper stays in place.
     */
    private List<DownloadFileInfo> mDownloadFileInfos = Collections.synchronizedList(new ArrayList<DownloadFileInfo>());

    private OnItemSelectListener mOnItemSelectListener;

    /**
     * May be set after construction; until it is set, selection changes are tracked but not
     * reported.
     */
    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.mOnItemSelectListener = onItemSelectListener;
    }

    /**
     * onSelected receives the adapter's own selection list, not a copy, so later checks and
     * unchecks change the list the receiver holds.
     */
    public interface OnItemSelectListener {
        public void onSelected(List<DownloadFileInfo> selectDownloadFileInfos);

        public void onNoneSelect();
    }


    /* 列表项的ViewHolder */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.check_select)
        CheckBox checkSelect;
        @ViewInject(R.id.img_loadstatus)
        ImageView imgLoadstatus;
        @ViewInject(R.id.layout_videoload)
        LinearLayout layoutVideoload;
        @ViewInject(R.id.progress_videoload)
        ProgressBar progressVideoload;
        @ViewInject(R.id.txt_downloadsize)
        TextView txtDownloadSize;
        @ViewInject(R.id.txt_downloadpersent)
        TextView txtDownloadpersent;
        @ViewInject(R.id.txt_filetotalsize)
        TextView txtFiletotalsize;
        @ViewInject(R.id.txt_videoloadingfilename)
        TextView txtVideoloadingFileName;
        @ViewInject(R.id.txt_videoloadstatus)
        TextView txtVideoloadstatus;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView by their ids. This must run before
            // onBindViewHolder touches any field, or the fields stay null.
            ViewUtils.inject(this, itemView);
        }
    }

    /**
     * Loads the tasks at once, so getItemCount is correct before the first layout pass.
     */
    public VideoLocalAdapter(Context context) {
		this.mContext = context;
		initData();
	}

	/**
	 * isEdit shows the checkboxes, isSelected forces every bound row checked, and isAvaliable
	 * decides whether row taps do anything. All three are read only while binding, so each setter
	 * rebinds the rows.
	 */
	private boolean isEdit = false;
	private boolean isSelected = false;
	private boolean isAvaliable = true;// 判断下载是否可用

	/**
	 * Reloads every task from FileDownloader and drops cached views and the selected tasks that
	 * are gone. When called from the constructor no listener is set yet, so onNoneSelect is not
	 * sent; it is sent only when nothing stays selected.
	 */
	public void initData() {
		// Clearing and refilling the list keeps its identity, which matters because the same
		// object backs getItemCount and addNewDownloadFileInfo.
		if (!mDownloadFileInfos.isEmpty())
			mDownloadFileInfos.clear();
		mDownloadFileInfos.addAll(FileDownloader.getDownloadFiles());
		// Until rows are bound again, every callback misses this cache and takes the full update()
		// path.
		mConvertViews.clear();
		mSelectedDownloadFileInfos.retainAll(mDownloadFileInfos);
		if (mOnItemSelectListener != null && mSelectedDownloadFileInfos.isEmpty())
			this.mOnItemSelectListener.onNoneSelect();
	}

	public void initBooleanValue() {
		// Leaving edit mode drops the selection; the rebound rows uncheck and report none.
		mSelectedDownloadFileInfos.clear();
		this.isEdit = false;
		this.isSelected = false;
		this.isAvaliable = true;
		notifyDataSetChanged();
	}

	/**
	 * Each bound row's setChecked(true) fires its listener, which adds that row's task. Passing
	 * false does not empty the selection, so rows the user checked stay checked.
	 */
	public void selectAllItem(boolean flag) {
		this.isSelected = flag;
		notifyDataSetChanged();
	}

	/**
	 * Click listeners take isAvaliable by value when they are attached, so the rebind below is
	 * what makes a new value take effect.
	 */
	public void changeItemType(boolean isEdit, boolean isAvaliable) {
		this.isEdit = isEdit;
		this.isAvaliable = isAvaliable;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false lets the RecyclerView attach the view itself and still
		// apply the parent's layout params.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.videolocal_item, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		DownloadFileInfo downloadFileInfo = mDownloadFileInfos.get(position);

		if (downloadFileInfo != null) {
			final String url = downloadFileInfo.getUrl();
			// A reused view is first unmapped from the url it showed before. A row with an empty
			// url is never cached, so callbacks for it always take the full update() path.
			mConvertViews.values().remove(holder.itemView);
			if (TextUtils.isEmpty(url))
				mConvertViews.remove(url);
			else {
				mConvertViews.put(url, holder.itemView);

				// 缩略图与文件名
				holder.imgLoadstatus.setImageResource(R.drawable.img_videoloading);
				holder.imgLoadstatus.setBackgroundResource(R.drawable.no_videos_background);
				holder.txtVideoloadingFileName.setText(downloadFileInfo.getFileName());

				int max = (int) downloadFileInfo.getFileSizeLong();
				int progress = (int) downloadFileInfo.getDownloadedSizeLong();
				// 为了支持2GB以上的文件，按比例缩放进度值
				double rate = ((double) max / (double) Integer.MAX_VALUE);

				if (rate > 1) {
					max = Integer.MAX_VALUE;
					progress = (int) (progress / rate);
				}
				holder.progressVideoload.setMax(max);
				holder.progressVideoload.setProgress(progress);

				// Sizes are shown in MiB with two decimals. For example, 1,572,864 bytes is 1.5
				// MiB, and Math.round(150.0)/100F gives "1.5M/".
				double downloadSize = downloadFileInfo.getDownloadedSizeLong() / 1024F / 1024F;
				double fileSize = downloadFileInfo.getFileSizeLong() / 1024F / 1024F;

				holder.txtDownloadSize.setText(Math.round(downloadSize * 100.0) / 100F + "M/");
				holder.txtFiletotalsize.setText(Math.round(fileSize * 100.0) / 100F + "M");
				// With 1.5 of 5.0 MiB, the percent is 30.0 and the text is "30.0%". When the file
				// size is 0, the division gives NaN, Math.round returns 0, and the text is "0.0%".
				double persent = downloadSize / fileSize * 100.0;
				holder.txtDownloadpersent.setText(Math.round(persent * 100.0) / 100F + "%");

				// The status codes match the states named in the comments beside each case. Other
				// values leave the status text as the reused view last showed it.
				switch (downloadFileInfo.getStatus()) {
				case 7:// 下载出错
					holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__download_error));
					break;
				case 6:// 暂停
					holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__paused));
					break;
				case 5:// 下载完成
					holder.txtDownloadSize.setText("");
					holder.progressVideoload.setVisibility(View.GONE);
					holder.imgLoadstatus.setImageResource(0);
					// For a finished file, the thumbnail is made from its saved path and replaces
					// the placeholder icon; the progress bar is hidden.
					holder.imgLoadstatus.setBackground(new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(downloadFileInfo.getFilePath(),
							Thumbnails.MINI_KIND)));
					break;
				case 4:// 正在下载
					// The tag holds the last speed and remaining-time text that
					// onFileDownloadStatusDownloading wrote on this TextView, so a rebind keeps
					// showing it instead of the plain downloading label.
					if (holder.txtVideoloadstatus.getTag() != null) {
						String speed = (String) holder.txtVideoloadstatus.getTag();
						holder.txtVideoloadstatus.setText(speed);
					} else {
						holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__downloading));
					}
					break;
				case 8:// 文件不存在
					holder.txtDownloadSize.setText("");
					holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__file_not_exist));
					break;
				case 2:// 正在获取资源
					holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__getting_resource));
					break;
				case 3:// 已连接资源
					holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__connected_resource));
					break;
				case 9:// 正在重试连接资源
					holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__retrying_connect_resource));
					break;
				case 0:// 未知
					holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__can_not_download));
					break;
				case 1:// 等待中
					holder.txtVideoloadstatus.setText(mContext.getString(R.string.main__waiting));
					break;
				default:
					break;
				}
				if (isEdit)
					holder.checkSelect.setVisibility(View.VISIBLE);
				else
					holder.checkSelect.setVisibility(View.GONE);
				// The new listener is attached before setChecked below, so a change in checked
				// state here reaches this binding's url, not the one the holder showed before.
				holder.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The task is fetched again from FileDownloader by url instead of using
						// the bound object, so the list holds whatever instance the library
						// returns for that url.
						if (isChecked) {
							// A row bound again with its task already selected adds nothing.
							if (!mSelectedDownloadFileInfos.contains(FileDownloader.getDownloadFile(url)))
								mSelectedDownloadFileInfos.add(FileDownloader.getDownloadFile(url));
							// Every check sends the whole current selection, not just the added
							// task.
							if (mOnItemSelectListener != null)
								mOnItemSelectListener.onSelected(mSelectedDownloadFileInfos);
						} else {
							mSelectedDownloadFileInfos.remove(FileDownloader.getDownloadFile(url));
							// Unchecking the last selected task sends onNoneSelect instead of an
							// empty onSelected.
							if (mSelectedDownloadFileInfos.isEmpty()) {
								if (mOnItemSelectListener != null)
									mOnItemSelectListener.onNoneSelect();
							} else {
								if (mOnItemSelectListener != null)
									mOnItemSelectListener.onSelected(mSelectedDownloadFileInfos);
							}
						}

					}
				});
				// A task the user has checked stays checked when its row is bound again.
				if (isSelected || mSelectedDownloadFileInfos.contains(FileDownloader.getDownloadFile(url)))
					holder.checkSelect.setChecked(true);
				else
					holder.checkSelect.setChecked(false);

				setBackgroundOnClickListener(isAvaliable, holder.layoutVideoload, downloadFileInfo);
			}

		}
	}

	/**
	 * Attaches the tap handler for a row, capturing the task object and the availability flag. It
	 * is called again from status callbacks, so later taps use the newest task object.
	 */
	private void setBackgroundOnClickListener(
	        final boolean isAvaliable, View layoutVideoload, final DownloadFileInfo curDownloadFileInfo) {
		layoutVideoload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 根据文件当前的下载状态处理点击：暂停、开始、播放或重新下载
				final Context context = v.getContext();
				// A tap does nothing while downloads are not available or when no task object was
				// captured.
				if (curDownloadFileInfo != null && isAvaliable)
				{
					// The status is read at tap time from the captured object, not from the status
					// the row was bound with.
					switch (curDownloadFileInfo.getStatus()) {
					case 0:// 未知
						showToast(context.getString(R.string.main__can_not_download2) + curDownloadFileInfo.getFilePath()
						        + context.getString(R.string.main__re_download));
						break;
					case 1:// 等待中
					case 2:// 正在获取资源
					case 3:// 已连接资源
					case 4:// 正在下载
					case 9:// 正在重试连接资源
						// 暂停后更改状态
						FileDownloader.pause(curDownloadFileInfo.getUrl());
						showToast(context.getString(R.string.main__paused_download) + curDownloadFileInfo.getFileName());
						// The status text is set to paused right away, without waiting for
						// onFileDownloadStatusPaused.
						TextView txt_downloadStatus = (TextView) v.findViewById(R.id.txt_videoloadstatus);
						if (txt_downloadStatus != null)// 在界面修改下载状态为暂停
						{
							txt_downloadStatus.setText(context.getString(R.string.main__paused));
						}
						break;

					case 6:// 暂停
					case 7:// 下载出错
						// Paused and failed tasks both resume through start with the same url.
						FileDownloader.start(curDownloadFileInfo.getUrl());
						showToast(context.getString(R.string.main__start_download) + curDownloadFileInfo.getFileName());
						break;
					case 5:// 下载完成，播放视频
						TextView txt_downloadSize = (TextView) v.findViewById(R.id.txt_downloadsize);
						if (txt_downloadSize != null) {
							txt_downloadSize.setText("");
						}
						ProgressBar progress_videoload = (ProgressBar) v.findViewById(R.id.progress_videoload);
						progress_videoload.setVisibility(View.GONE);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String type = "video/mp4";
						// The player URI is built from the external storage root, the folder named
						// by R.string.newdir and the file name, not from getFilePath. A file saved
						// elsewhere is therefore not the one opened.
						Uri uri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + v.getResources().getString(R.string.newdir) + "/"
								+ curDownloadFileInfo.getFileName());
						// The MIME type is always video/mp4, whatever the file's real type.
						intent.setDataAndType(uri, type);
						mContext.startActivity(intent);
						break;
					case 8:// 文件不存在
						// Cancel has no listener and only dismisses the dialog; only confirm
						// restarts the download.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getString(R.string.main__whether_re_download)).setNegativeButton(
						        context.getString(R.string.main__dialog_btn_cancel), null);
						builder.setPositiveButton(context.getString(R.string.main__dialog_btn_confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								FileDownloader.reStart(curDownloadFileInfo.getUrl());
								showToast(context.getString(R.string.main__re_download2) + curDownloadFileInfo.getFileName());
							}
						});
						builder.show();
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Counts null entries too; onBindViewHolder leaves such rows as the reused view last
		// showed them.
		return mDownloadFileInfos.size();
	}

	/**
	 * The row status becomes the retrying label followed by the attempt count; for example,
	 * retryTimes 2 appends "(2)".
	 */
	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
		if (downloadFileInfo != null) {
			String url = downloadFileInfo.getUrl();
			View cacheConvertView = mConvertViews.get(url);
			if (cacheConvertView != null) {
				TextView txt_downloadStatus = (TextView) cacheConvertView.findViewById(R.id.txt_videoloadstatus);
				txt_downloadStatus.setText(cacheConvertView.getContext().getString(R.string.main__retrying_connect_resource)
				        + "(" + retryTimes + ")");
				Log.d(TAG, "onFileDownloadStatusRetrying url：" + url + "，status(正常应该是9)："
				        + downloadFileInfo.getStatus());
			} else {
				update();
			}
		}
	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo != null) {

			// 新任务加入列表后整体刷新，否则只更新对应项的状态
			if (addNewDownloadFileInfo(downloadFileInfo))
			{
				notifyDataSetChanged();
			} else {
				String url = downloadFileInfo.getUrl();
				View cacheConvertView = mConvertViews.get(url);
				if (cacheConvertView != null) {
					TextView txt_downloadStatus = (TextView) cacheConvertView.findViewById(R.id.txt_videoloadstatus);
					txt_downloadStatus.setText(cacheConvertView.getContext().getString(R.string.main__waiting));
					Log.d(TAG,
					        "onFileDownloadStatusWaiting url：" + url + "，status(正常应该是1)："
					                + downloadFileInfo.getStatus());
				} else {
					update();
				}
			}
		}
	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		// Unlike the other callbacks, this one has no null check, so it depends on the library
		// always passing a task.
		String url = downloadFileInfo.getUrl();
		View cacheConvertView = mConvertViews.get(url);
		if (cacheConvertView != null) {
			TextView txt_downloadStatus = (TextView) cacheConvertView.findViewById(R.id.txt_videoloadstatus);
			txt_downloadStatus.setText(cacheConvertView.getContext().getString(R.string.main__getting_resource));
			Log.d(TAG,
			        "onFileDownloadStatusPreparing url：" + url + "，status(正常应该是2)："
			                + downloadFileInfo.getStatus());
		} else {
			update();
		}
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		String url = downloadFileInfo.getUrl();
		View cacheConvertView = mConvertViews.get(url);
		if (cacheConvertView != null) {
			TextView txt_downloadStatus = (TextView) cacheConvertView.findViewById(R.id.txt_videoloadstatus);
			txt_downloadStatus.setText(cacheConvertView.getContext().getString(R.string.main__connected_resource));
			Log.d(TAG,
			        "onFileDownloadStatusPrepared url：" + url + "，status(正常应该是3)："
			                + downloadFileInfo.getStatus());
		} else {
			update();
		}

	}

	/**
	 * Redraws progress, sizes and percent with the same arithmetic as onBindViewHolder, then
	 * writes the speed line.
	 */
	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
		if (downloadFileInfo != null) {
			Log.d(TAG, "正在下载:当前下载速度：" + String.valueOf(downloadSpeed) + "剩余时间：" + String.valueOf(remainingTime));
			String url = downloadFileInfo.getUrl();

			View cacheConvertView = mConvertViews.get(url);
			if (cacheConvertView != null) {
				ProgressBar progress_videoload = (ProgressBar) cacheConvertView.findViewById(R.id.progress_videoload);
				TextView txt_downloadSize = (TextView) cacheConvertView.findViewById(R.id.txt_downloadsize);
				TextView txt_totalSize = (TextView) cacheConvertView.findViewById(R.id.txt_filetotalsize);
				TextView txt_downloadPersent = (TextView) cacheConvertView.findViewById(R.id.txt_downloadpersent);
				TextView txt_downloadStatus = (TextView) cacheConvertView.findViewById(R.id.txt_videoloadstatus);
				LinearLayout lnly_downloadItem = (LinearLayout) cacheConvertView.findViewById(R.id.layout_videoload);

				int max = (int) downloadFileInfo.getFileSizeLong();
				int progress = (int) downloadFileInfo.getDownloadedSizeLong();
				// 为了支持2GB以上的文件，按比例缩放进度值
				double rate = ((double) max / (double) Integer.MAX_VALUE);

				if (rate > 1) {
					progress = (int) (progress / rate);
				}
				progress_videoload.setProgress(progress);

				double downloadSize = downloadFileInfo.getDownloadedSizeLong() / 1024F / 1024F;
				double fileSize = downloadFileInfo.getFileSizeLong() / 1024F / 1024F;

				txt_downloadSize.setText(Math.round(downloadSize * 100.0) / 100F + "M/");
				txt_totalSize.setText(Math.round(fileSize * 100.0) / 100F + "M");
				double persent = downloadSize / fileSize * 100.0;
				txt_downloadPersent.setText(Math.round(persent * 100.0) / 100F + "%");

				// For example, a speed of 123.456 becomes Math.round(12345.6f)/100F, which is
				// 123.46, giving "123.46KB/s  " followed by the time text from VideoUtils.
				String speed = Math.round(downloadSpeed * 100) / 100F + "KB/s  " + VideoUtils.seconds2HH_mm_ss(remainingTime);
				txt_downloadStatus.setText(speed);
				// The same text is kept in the tag so that onBindViewHolder can show it again
				// after a rebind.
				txt_downloadStatus.setTag(speed);

				// Re-attaching the tap handler binds it to the task object from this callback.
				setBackgroundOnClickListener(isAvaliable, lnly_downloadItem, downloadFileInfo);
			} else {
				update();
			}

		}
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

		if (downloadFileInfo != null) {
			String url = downloadFileInfo.getUrl();
			Log.d(TAG, "onFileDownloadStatusPaused url：" + url + "，status(正常应该是6)："
			        + downloadFileInfo.getStatus());
			View cacheConvertView = mConvertViews.get(url);
			if (cacheConvertView != null) {
				LinearLayout lnly_downloadItem = (LinearLayout) cacheConvertView.findViewById(R.id.layout_videoload);
				TextView txt_downloadStatus = (TextView) cacheConvertView.findViewById(R.id.txt_videoloadstatus);
				txt_downloadStatus.setText(cacheConvertView.getContext().getString(R.string.main__paused));
				setBackgroundOnClickListener(isAvaliable, lnly_downloadItem, downloadFileInfo);
			} else {
				update();
			}
		}
	}

	/**
	 * Clears the size text and shows 100%, and it swaps in the thumbnail only if the reported
	 * status is really the finished state, 5.
	 */
	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo != null) {
			String url = downloadFileInfo.getUrl();
			View cacheConvertView = mConvertViews.get(url);
			if (cacheConvertView != null) {
				LinearLayout lnly_downloadItem = (LinearLayout) cacheConvertView.findViewById(R.id.layout_videoload);

				TextView txt_downloadSize = (TextView) cacheConvertView.findViewById(R.id.txt_downloadsize);
				TextView txt_persent = (TextView) cacheConvertView.findViewById(R.id.txt_downloadpersent);
				TextView txt_downloadStatus = (TextView) cacheConvertView.findViewById(R.id.txt_videoloadstatus);
				ImageView img_loadstatus = (ImageView) cacheConvertView.findViewById(R.id.img_loadstatus);
				ProgressBar progress_videoload = (ProgressBar) cacheConvertView.findViewById(R.id.progress_videoload);

				txt_downloadSize.setText("");
				float persent = 1;
				// Math.round(1 * 100) is 100, divided by 100F gives 1.0, and times 100 gives
				// "100.0%".
				txt_persent.setText(Math.round(persent * 100) / 100F * 100 + "%");
				// 下载完成后更换成缩略图
				if (downloadFileInfo.getStatus() == 5) {
					progress_videoload.setVisibility(View.GONE);
					txt_downloadStatus.setText("");
					img_loadstatus.setImageResource(0);
					img_loadstatus.setBackground(new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(downloadFileInfo.getFilePath(),
							Thumbnails.MINI_KIND)));
				}
				setBackgroundOnClickListener(isAvaliable, lnly_downloadItem, downloadFileInfo);
			} else {
				update();
			}
		}

	}

	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
		// 可能的异常：
		// 网络异常
		// 没有网络
		// 超时
		// 连接文件失败
		// 文件写入失败
		// 文件不存在

		String failType = mContext.getString(R.string.main__download_error);

		// The reason type picks one suffix for the generic error text. A null reason or an
		// unmatched type leaves the generic text alone.
		if (failReason != null) {
			if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__check_network);
			} else if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__url_illegal);
			} else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__network_timeout);
			} else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__storage_space_is_full);
			} else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__storage_space_can_not_write);
			} else if (FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__file_not_detect);
			} else if (FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__http_bad_response_code);
			} else if (FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__http_file_not_exist);
			} else if (FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST.equals(failReason.getType())) {
				failType += mContext.getString(R.string.main__save_file_not_exist);
			}
		}

		// Without a task object, only a toast with the failing url is shown. With one whose row is
		// not cached, the list is rebuilt and no toast is shown.
		if (downloadFileInfo == null) {
			showToast(failType + "，url：" + url);
		} else {
			String failurl = downloadFileInfo.getUrl();
			View cacheConvertView = mConvertViews.get(failurl);
			if (cacheConvertView != null) {
				LinearLayout lnly_downloadItem = (LinearLayout) cacheConvertView.findViewById(R.id.layout_videoload);
				TextView txt_downloadStatus = (TextView) cacheConvertView.findViewById(R.id.txt_videoloadstatus);
				txt_downloadStatus.setText(failType);
				showToast(failType + "，url：" + failurl);
				setBackgroundOnClickListener(isAvaliable, lnly_downloadItem, downloadFileInfo);

				Log.d(TAG, "onFileDownloadStatusFailed 出错回调，url：" + failurl + "，status(正常应该是7)："
				        + downloadFileInfo.getStatus());
			} else {
				update();
			}
		}

	}

	/**
	 * Cancelling the previous toast first makes a quick run of messages replace one another
	 * instead of queueing up.
	 */
	private void showToast(CharSequence text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.cancel();// 关闭提示
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		}

		mToast.show();
	}

	/** 更新列表 */
	public void update() {
		initData();
		notifyDataSetChanged();
	}

	/**
	 * 将尚未在列表中的下载任务（按url判断）加入列表
	 * 
	 * @param downloadFileInfo 下载任务
	 * @return 是否添加了数据
	 */
	public boolean addNewDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
		// A task counts as already present if it equals an entry or shares a url with one; null
		// entries are skipped during the url scan. The return value is true only when the task was
		// appended.
		boolean result = false;
		if (downloadFileInfo != null) {
			if (!mDownloadFileInfos.contains(downloadFileInfo)) {
				boolean isFind = false;// 是否根据url查询到
				for (DownloadFileInfo info : mDownloadFileInfos) {
					if (info != null) {
						if (info.getUrl().equals(downloadFileInfo.getUrl())) {
							isFind = true;
							break;
						}
					}
				}
				if (!isFind) {
					mDownloadFileInfos.add(downloadFileInfo);
					notifyDataSetChanged();
					result = true;
				}
			}
		}
		return result;
	}

}
