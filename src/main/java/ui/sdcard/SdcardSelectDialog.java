/*
 * Dialog that lists the device's storage volumes and lets the user pick where downloads are
 * stored. onCreate loads the session, the saved path (falling back to the default), and the volume
 * list before initViews runs, because initViews reads all three. SdcardAdapter tracks the checked
 * row. Clicking a primary volume only moves the check and previews a path. Clicking a non-primary
 * one opens a warning whose OK button saves at once and closes this dialog. Confirm saves the
 * checked volume's path when it differs from the current one, then dismisses.
 */
package ui.sdcard;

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

import app.cloud.client.sdk.util.storage.PathUtils;
import app.cloud.client.sdk.util.storage.StorageVolume;
import app.backup.AppSettings;
import app.backup.BackupMarker;
import app.backup.UserSession;
import com.qihoo.cloudisk.sdk.utils.DeviceInfo;
import app.common.dialog.ToastUtils;
import app.common.util.SizeFormatter;
import app.manager.GlobalManager;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.DialogUtils;

import java.io.File;
import java.util.List;

public class SdcardSelectDialog extends Dialog implements View.OnClickListener {

	public Context context;
	
	public AppSettings storageConfig;

	public String currentPath;

	public ListView listView;

	public TextView pathTextView;

	public View confirmButton;

	public View cancelButton;

	public SdcardAdapter adapter;

	public List<StorageVolume> volumes;
	
	public UserSession settings;

	public SdcardSelectDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void initViews() {
		listView = (ListView) findViewById(R.id.list);
		pathTextView = (TextView) findViewById(R.id.card_path_textview);

		confirmButton = findViewById(R.id.btn_confirm);
		cancelButton = findViewById(R.id.btn_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// The initial text shows the session's resolved root directory, not currentPath.
		updatePathText(settings.userDirs.getRootDir().getAbsolutePath());

		// With no volumes, the list, path text and cancel button are hidden, leaving confirm,
		// whose handler simply dismisses.
		if (volumes.isEmpty()) {
			findViewById(R.id.nosdcard).setVisibility(View.VISIBLE);
			findViewById(R.id.nosdcard_line).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			pathTextView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		} else {
			adapter = new SdcardAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// single sdcard or check the same item
					if (volumes.size() == 1 || adapter.checkedPosition == position) {
						return;
					}
					StorageVolume volume = adapter.getItem(position);
					// Non-primary volumes go through the warning dialog and do not move the check
					// here; saving happens from its OK button.
					if (!volume.primary) {
						showWarning(volume.path);
					} else {
						final String userId=GlobalManager.getSession().user.qid;
						final String accessToken=GlobalManager.getSession().user.token;
						// The preview appends the backup folder name that BackupMarker finds for
						// this user's id and token, but onConfirm later saves only the volume
						// root.
						String path = volume.path + File.separator
								+ BackupMarker.findBackupDir(volume.path,userId,accessToken);
						updatePathText(path);
						adapter.setCheckedPosition(position);
					}
				}
			});
			listView.setVisibility(View.VISIBLE);
			pathTextView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	public void onConfirm() {
		if (volumes.size() == 0) {
			// no sdcard to choose from
			dismiss();
			return;
		}
		int checkedPosition = adapter.getCheckedPosition();
		// checkedPosition is -1 when no volume matched currentPath and no primary row was clicked;
		// the dialog then stays open and shows a prompt in place of the path.
		if (checkedPosition != -1) {
			String path = volumes.get(checkedPosition).path;
			if (!path.equals(currentPath)) {
				
				saveLocation(path);
			}

			dismiss();
		} else {
			// display warning tips
			pathTextView.setText(R.string.sdcard_uncheck_tips);
		}
	}

	public final void saveLocation(String newLocation) {
		// Unwritable paths only show an error toast; the stored base directory is left unchanged.
		if (PathUtils.isWritablePath(newLocation)) {
			settings.userDirs.updateBaseDir(newLocation);
			// The root directory is read back after the update, so the text shows the directory
			// the session resolved rather than the raw volume path.
			newLocation = settings.userDirs.getRootDir().getAbsolutePath();
			updatePathText(newLocation);
			ToastUtils.showSuccessText(context, context.getString(R.string.sdcard_changed));
		} else {
			ToastUtils.showErrorText(context, context.getString(R.string.file_save_error));
		}
	}

	public final void updatePathText(String path) {
		// Converts the path to its display form before inserting it into the download_location
		// string.
		String showPath = app.async2.path.PathUtils.toDisplayPath(path);
		String info = context.getString(R.string.download_location, showPath);
		pathTextView.setText(info);
	}

	public final void showWarning(final String path) {
		String info = context.getString(R.string.setting_sd_warn_msg);
		CustomDialog dialog = (CustomDialog) DialogUtils
				.createMessageDialog(context, context.getString(R.string.prompt),
						info, R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// OK closes the warning, saves the path, then closes this dialog;
								// the cancel button uses the shared dismiss listener and leaves
								// the selection untouched.
								if (arg0 != null) {
									arg0.dismiss();
								}
								saveLocation(path);
								dismiss();
							}
						}, R.string.cancel, DialogUtils.DISMISS_LISTENER);
		dialog.setMessageGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through without action.
		switch (v.getId()) {
		case R.id.btn_confirm:
			onConfirm();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcard_select_dialog);
		settings = GlobalManager.getSession();
		storageConfig = GlobalManager.getSession().settings;
		currentPath = storageConfig.getSaveSdPath();
		// A missing saved path falls back to the default, so the adapter can match a volume
		// against it.
		if (currentPath == null) {
			currentPath = PathUtils.getDefaultSdPath();
		}
		volumes = PathUtils.getStorageVolumes(context);
		initViews();
	}

	public class ViewHolder {
		public TextView nameText = null;
		public TextView spaceText = null;
		public ImageView checkView = null;
	}

	/**
	 * Queries available bytes each time a row is bound, so the figure is current whenever the list
	 * redraws.
	 */
	public final String formatFreeSpace(StorageVolume volume) {
		return context.getString(R.string.sdcard_free_space,
				SizeFormatter.formatFileSize(DeviceInfo.getAvailableBytes(volume.path)));
	}

	public class SdcardAdapter extends BaseAdapter {

		/**
		 * Holds -1 while no row is checked; onConfirm treats -1 as no choice.
		 */
		public int checkedPosition = -1;

		public SdcardAdapter() {
			updateCheckedPosition();
		}

		@Override
		public StorageVolume getItem(int position) {
			return volumes.get(position);
		}

		public int getCheckedPosition() {
			return checkedPosition;
		}

		public void updateCheckedPosition() {
			// A single volume is always checked, whatever currentPath holds.
			if (volumes.size() == 1) {
				checkedPosition = 0;
				return;
			}
			
			// The loop does not break, so if two volumes share currentPath the last match is
			// checked; with no match the value stays -1.
			for (int i = 0; i < volumes.size(); i++) {
				if (volumes.get(i).path.equals(currentPath)) {
					checkedPosition = i;
				}
			}
		}

		public void setCheckedPosition(int position) {
			checkedPosition = position;
			// Redraws the rows so the old check icon is cleared and the new one shown.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return volumes.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows cache their child views in a ViewHolder stored as the tag; recycled rows
			// reuse it instead of looking the views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sdcard_item_view, parent, false);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.sdcard_name);
				holder.spaceText = (TextView) convertView.findViewById(R.id.free_space);
				holder.checkView = (ImageView) convertView.findViewById(R.id.check_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StorageVolume volume = volumes.get(position);
			holder.nameText.setText(volume.name);
			holder.spaceText.setText(formatFreeSpace(volume));
			// set image
			if (checkedPosition == position) {
				holder.checkView.setImageResource(R.drawable.sd_checked);
			} else {
				holder.checkView.setImageResource(R.drawable.sd_uncheck);
			}
			return convertView;
		}
	}

}
