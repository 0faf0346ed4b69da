/*
 * Shows a dialog that looks for DLNA screencast devices, with a spinning loader first and then
 * either a device list or a not-found message. onCreate binds the views, builds the adapter
 * through PagedRecyclerHelper, shows the searching state and starts searchDevices. searchDevices
 * subscribes to DlnaController's device-list stream and races it against a 60-second timer, then
 * switches the dialog to showDevices or showNotFound on the main thread. Picking a row opens
 * ControlPanelActivity with the dialog's video and the chosen device. onStop cancels the pending
 * search through the shared CompositeSubscription.
 */
package com.qihoo.cloudisk.videoplayer.screencast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatDialog;

import com.qihoo.cloudisk.R;

import app.shared.common.player.VideoInfo2;
import dlna.screencast.DlnaController;
import app.common.util.Analytics;
import com.qihoo.cloudisk.utils.KRxUtils;
import app.rx.ext.SubscriptionExtKt;
import app.britelin.RotateLoadingDrawable;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.PagedRecyclerHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class FindingDeviceDialog extends AppCompatDialog {
    public final VideoInfo2 videoInfo;
    public TextView tvTitle, tvMessage;
    public RecyclerView recyclerView;
    public ImageView ivLoading;
    public DeviceAdapter adapter;
    /**
     * Holds the search subscription so onStop can cancel it; clear() unsubscribes and empties it
     * while leaving it usable for later additions.
     */
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    public FindingDeviceDialog(Context context, VideoInfo2 video) {
        super(context, R.style.progress_dialog);
        this.videoInfo = video;
    }

    /**
     * Registers DlnaDeviceHolder with item_dlna_device as the only row type this adapter renders.
     */
    @ItemViews({
            @ItemView(holder = DlnaDeviceHolder.class,layout = R.layout.item_dlna_device)
    })
    public static final class DeviceAdapter extends MultiTypeAdapter<DlnaDevice> {
        public DeviceAdapter(Context context) {
            super(context);
        }
    }

    public static final class DlnaDeviceHolder extends BaseViewHolder<DlnaDevice>{
        private final TextView ivName;

        public DlnaDeviceHolder(View itemView) {
            super(itemView);
            ivName = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public final TextView getIvName() {
            return ivName;
        }

        @Override
        public void setData(DlnaDevice data, int position) {
            // Each row shows only the device name.
            ivName.setText(data.getName());
        }
    }
    public PagedRecyclerHelper deviceListHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_finding_screencast_device);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        adapter = new DeviceAdapter(getContext());
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.setRecyclerView(recyclerView);
        builder.setDataAdapter(adapter);
        builder.setOrientation(LinearLayoutManager.VERTICAL);

        // PagedRecyclerHelper calls its attach listener when a row is tapped. Reads the device at
        // the holder's current adapter position. The dialog is dismissed only after the control
        // panel has been started with this video and device.
        builder.setAttachListener(holder -> {
            DlnaDevice data = adapter.getDataItem(holder.getAdapterPosition()).data;
            ControlPanelActivity.Launcher.start(getContext(),videoInfo,data);
            dismiss();
            Analytics.onEvent(getContext(),"screen_cast_select");
        });

        deviceListHelper = builder.build(getContext());
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        if (cancel != null) {
            // Dialog.cancel() runs any cancel listener and then dismisses, unlike a plain
            // dismiss().
            cancel.setOnClickListener(v -> cancel());
        }
        // The loader is shown before the search starts, so it stays visible until the first result
        // or the timeout.
        showSearching();
        searchDevices();
    }

    public final void searchDevices() {
        // Empty or null lists are dropped, so an empty scan never wins the race. ambWith then
        // mirrors whichever source emits first and drops the other. If a non-empty list arrives at
        // 5 s, the timer is ignored and later list updates keep reaching showDevices. If nothing
        // arrives within 60 s, the null wins and later lists are never shown. The scan runs on the
        // IO scheduler and results come back on the main thread because the handlers touch views.
        // An error from either source also leads to showNotFound.
        Subscription s = DlnaController.INSTANCE.observeDeviceList()
                .filter(devices -> devices != null && !devices.isEmpty())
                .ambWith(Observable.<List<DlnaDevice>>just(null).delay(60, TimeUnit.SECONDS)) //发射null,代表超时
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(devices -> {
                    if (devices == null) {
                        showNotFound();
                    } else {
                        showDevices(devices);
                    }
                }, e -> showNotFound());
        // Tracks the subscription so it can be cancelled when the dialog stops.
        SubscriptionExtKt.addTo(s,subscriptions);
    }

    @Override
    public void onStop() {
        super.onStop();
        subscriptions.clear();
    }

    public final void showDevices(List<DlnaDevice> devices) {
        tvTitle.setText(getContext().getResources().getString(R.string.screen_cast_device_found));
        ivLoading.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The list is cleared first, so each new emission replaces the rows instead of appending
        // to them.
        adapter.clearItems();
        adapter.addAllItems(devices);
        if (deviceListHelper != null) {
            deviceListHelper.checkLoadMore();
        }
    }

    public final void showSearching() {
        tvTitle.setText(getContext().getResources().getString(R.string.find_screen_cast_device));
        ivLoading.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        ivLoading.setImageDrawable(new RotateLoadingDrawable(getContext(), R.drawable.loading_rotate, 1000));
    }

    /**
     * The list is hidden, so no device can be picked after a timeout or an error.
     */
    public final void showNotFound() {
        tvTitle.setText(getContext().getResources().getString(R.string.screen_cast_device_not_found));
        ivLoading.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
