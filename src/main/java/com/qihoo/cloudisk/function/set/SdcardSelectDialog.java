/*
 * Lets the user pick which storage card the app saves files to, and shows the resulting download
 * folder as they choose. onCreate reads the saved card path, falling back to a default, and loads
 * the card list before initViews builds the list, because the adapter's constructor reads both to
 * preselect a row. Tapping a row either previews the card's app folder and marks it selected, or
 * asks for confirmation when the card has no app folder yet. Confirm writes the selected path
 * through changeSdcardPath only when it differs from the saved one. Cancel closes the dialog
 * without saving.
 */
package com.qihoo.cloudisk.function.set;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.AppPrefs;
import com.qihoo.cloudisk.sdk.BackupFolderHelper;
import com.qihoo.cloudisk.sdk.SdkSession;
import com.qihoo.cloudisk.sdk.core.sdcard.PathUtils;
import com.qihoo.cloudisk.sdk.core.sdcard.SdcardInfo;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.utils.DeviceInfo;
import com.qihoo.cloudisk.utils.FileSizeUtils;
import com.qihoo.cloudisk.widget.dialog.CustomDialog;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;

import java.io.File;
import java.util.List;

public class SdcardSelectDialog extends Dialog implements View.OnClickListener {


	private Context context;

	private TextView pathTextView = null;
	private  View confirmButton, cancelButton;

	private ListView sdcardListView = null;
	private SdcardAdapter sdcardAdapter = null;

    /**
     * sdcardList is loaded once in onCreate and is never refreshed. The adapter, the tap handler
     * and onConfirm all index into this same list, so positions stay consistent between them.
     */
    private List<SdcardInfo> sdcardList;
    private AppPrefs sdkConfig;
    private String savedPath;
	private SdkSession sdkSettingsHolder;

	public SdcardSelectDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcard_select_dialog);

		sdkSettingsHolder =  GlobalManager.getSdkContext();
		sdkConfig = GlobalManager.getSdkContext().appPrefs;
        savedPath = sdkConfig.getFileSaveSdPath();
		// When no path has been saved, the default card path stands in for savedPath.
		// initSelection and onConfirm can then compare against it without null checks.
		if (savedPath == null) {
            savedPath = PathUtils.getDefaultSdcardPath();
		}
		
		sdcardList = PathUtils.getSdcardList();


		// This must run after sdcardList and savedPath are set, because the SdcardAdapter created
		// inside reads both.
		initViews();
	}

	public void initViews() {

		sdcardListView = (ListView) findViewById(R.id.list);

		pathTextView = (TextView) findViewById(R.id.card_path_textview);

		confirmButton = findViewById(R.id.btn_confirm);
		cancelButton = findViewById(R.id.btn_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The label first shows the download folder that is currently in effect, before the user
		// touches any row.
		showDownloadPath(sdkSettingsHolder.storageDirs.getDownloadDir().getAbsolutePath());

		// With no cards, the cancel button and path label are hidden and only confirm remains.
		// onConfirm simply dismisses in that case.
		if (sdcardList.isEmpty()) {
			// show no sdcard tips and hide the list
			findViewById(R.id.nosdcard).setVisibility(View.VISIBLE);
			findViewById(R.id.nosdcard_line).setVisibility(View.VISIBLE);

			sdcardListView.setVisibility(View.GONE);
			pathTextView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);

		} else {
			
			sdcardAdapter = new SdcardAdapter();
			sdcardListView.setAdapter(sdcardAdapter);
			sdcardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					checkSingleSdcard(position);
				}
			});

			sdcardListView.setVisibility(View.VISIBLE);
			pathTextView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		}

	}

    private void showDownloadPath(String path) {
        String parsedPath = PathUtils.getDisplayPath(path);
        String downloadPathText = context.getString(R.string.download_location,parsedPath);
        pathTextView.setText(downloadPathText);
    }

	/**
	 * Does nothing when there is a single card, since it is preselected and cannot change, or when
	 * the tapped row is already selected.
	 */
	private void checkSingleSdcard(int position){

		if(sdcardList.size() == 1){
			return;
		}
		if(sdcardAdapter.selectedIndex == position){
			return;
		}

		
		SdcardInfo info = sdcardAdapter.getSdcard(position);
		
		// A card without the app folder goes through the warning dialog. Accepting it writes the
		// path at once and closes this dialog, without moving the check mark.
		if (!info.hasAppFolder) {
			showOverwriteWarning(info.path);
		} else {
			
			String userId = GlobalManager.getSdkContext().user.userId;
			String encryptedUserId = GlobalManager.getSdkContext().user.encryptedUserId;
			
	        // The folder name depends on the card path and both user ids. The result is only shown
	        // as a preview here; nothing is saved until confirm.
	        String rootPath = info.path + File.separator + BackupFolderHelper.getFolderName(info.path,userId, encryptedUserId);
	        showDownloadPath(rootPath);
			sdcardAdapter.setSelectedIndex(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			onConfirm();
			break;
		case R.id.btn_cancel:
			this.dismiss();
			break;

		}

	}

	private String getFreeSpaceText(SdcardInfo info){
		
		long freeSpace = DeviceInfo.getAvailableSize(info.mountPath);
		return context.getString(R.string.sdcard_free_space, FileSizeUtils.formatSize(freeSpace));
	}

	private void showOverwriteWarning(final String path) {

		String msg = context.getString(R.string.setting_sd_warn_msg);
		CustomDialog dialog = (CustomDialog) DialogFactory.createAlertDialog(context,
				context.getString(R.string.prompt), msg,
				R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (dialog != null) {
							dialog.dismiss();
						}

						changeSdcardPath(path);
                        dismiss();
					}
				},
				R.string.cancel, DialogFactory.DISMISS_LISTENER);

		dialog.setMessageGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		dialog.show();
	}

	/**
	 * With cards present, the dialog stays open until a row is selected. Confirming an unchanged
	 * path closes it without writing anything.
	 */
	public void onConfirm() {

		if (sdcardList.size() == 0) {
			this.dismiss();
		} else {
			
			int index = sdcardAdapter.getSelectedIndex();
			if(index != -1){

				String path = sdcardList.get(index).path;
				if(!path.equals(savedPath)){
					changeSdcardPath(path);	
				}
				
				this.dismiss();
			}else{
				
				// selectedIndex is -1 when nothing matched the saved path. The label is reused to
				// ask the user to pick a card.
				pathTextView.setText(R.string.sdcard_uncheck_tips);
			}
			
		}
	}

    /**
     * The path is stored only if it passes the writability check. The label is then refreshed from
     * the storage dirs rather than from the argument, so it shows the folder actually derived from
     * the new card.
     */
    private void changeSdcardPath(String path) {
        boolean success = PathUtils.isPathWritable(path);
        if (success) {
	        sdkSettingsHolder.storageDirs.setSdcardPath(path);

            showDownloadPath(sdkSettingsHolder.storageDirs.getDownloadDir().getAbsolutePath());
            ToastUtils.showSuccessToast(context, context.getString(R.string.sdcard_changed));
        } else {
            ToastUtils.showErrorToast(context, context.getString(R.string.file_save_error));
        }
    }

	public class SdcardViewHolder {

		public TextView sdcardName = null;
		public TextView freeSpaceText = null;
		public ImageView checkIcon = null;
	}

	class SdcardAdapter extends BaseAdapter {

		/**
		 * A value of -1 means no row is checked. getView compares each position against it to
		 * choose the icon.
		 */
		private int selectedIndex = -1;


		public SdcardAdapter() {
			initSelection();
		}

		@Override
		public int getCount() {

			return sdcardList.size();
		}

		@Override
		public Object getItem(int position) {

			return getSdcard(position);
		}

		public SdcardInfo getSdcard(int position) {
			return sdcardList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Rows reuse inflated views through the tag holder. The free space is queried again on
		 * every bind, so scrolling reflects current space.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SdcardViewHolder holder = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.sdcard_item_view, parent, false);
				holder = new SdcardViewHolder();

				holder.sdcardName = (TextView) convertView
						.findViewById(R.id.sdcard_name);
				holder.freeSpaceText = (TextView) convertView
						.findViewById(R.id.free_space);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.check_view);

				convertView.setTag(holder);
			} else {
				holder = (SdcardViewHolder) convertView.getTag();
			}

			SdcardInfo sdcard = sdcardList.get(position);
			holder.sdcardName.setText(sdcard.name);
			holder.freeSpaceText.setText(getFreeSpaceText(sdcard));


			if(selectedIndex == position){
				holder.checkIcon.setImageResource(R.drawable.sd_checked);
			}	
			else{
				holder.checkIcon.setImageResource(R.drawable.sd_uncheck);
			}	
			
			return convertView;
		}
		
		/**
		 * A single card is always preselected. Otherwise the loop keeps the last card whose path
		 * equals savedPath; if none matches, the index stays -1.
		 */
		public void initSelection(){
			
			if(sdcardList.size() == 1){
				
				selectedIndex = 0;
			}
			else{

				for (int i = 0; i < sdcardList.size(); i++) {

					if (sdcardList.get(i).path.equals(savedPath)) {
						selectedIndex = i;
					}
				}
			}
			
		}
		
		/**
		 * notifyDataSetChanged redraws the rows, so the check icon moves to the new position.
		 */
		public void setSelectedIndex(int index){
			
			selectedIndex = index;
			notifyDataSetChanged();
		}
		
		public int getSelectedIndex(){
			
			return selectedIndex;
		}

	}
}
