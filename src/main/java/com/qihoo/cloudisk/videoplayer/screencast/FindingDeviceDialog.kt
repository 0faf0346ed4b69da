/*
 * Dialog that searches for screen-cast devices and lets the user pick one to cast the given video
 * to. onCreate binds the views, builds the device list with its click handler, shows the loading
 * state and then starts the device subscription. The subscription keeps only non-empty device
 * lists and races them against a 60-second timeout. A list switches the dialog to the device list,
 * while the timeout or an error switches it to the not-found message. onStop clears the
 * subscription.
 */
package com.qihoo.cloudisk.videoplayer.screencast

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.utils.ErrorHandlers
import com.qihoo.cloudisk.utils.StatHelper
import com.qihoo.cloudisk.utils.extensions.addTo
import com.qihoo.cloudisk.videoplayer.VideoInfoModel
import com.qihoo.cloudisk.widget.RotatingDrawable
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter
import com.qihoo.cloudisk.widget.recycler.ItemType
import com.qihoo.cloudisk.widget.recycler.ItemTypes
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHelper
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * videoInfo is not used by the dialog itself; it is handed to the control panel when a device is
 * picked.
 */
class FindingDeviceDialog(context: Context, private val videoInfo: VideoInfoModel): android.support.v7.app.d(context, R.style.progress_dialog) {
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DlnaDeviceAdapter
    private var recyclerController: RecyclerViewHelper? = null
    /**
     * Holds the device search subscription so onStop can unsubscribe it; clear leaves the
     * composite usable for later additions.
     */
    private val subscriptions = CompositeSubscription()
    private lateinit var loadingImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_finding_screencast_device)
        titleView = findViewById(R.id.tv_title) as TextView
        messageView = findViewById(R.id.tv_message) as TextView
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        loadingImage = findViewById(R.id.iv_loading) as ImageView
        adapter = DlnaDeviceAdapter(context)
        recyclerController = RecyclerViewHelper.Builder()
                .setRecyclerView(recyclerView)
                .setAdapter(adapter)
                .setOrientation(RecyclerView.VERTICAL)
                .setOnItemClickListener(object : RecyclerViewHelper.OnItemClickListener {
                    override fun onItemClick(v: RecyclerView.ViewHolder) {
                        // The row's device is read from the adapter item at the holder's current
                        // position.
                        val device = adapter.getItem(v.adapterPosition).data
                        ControlPanelActivity.launch(context, videoInfo, device)
                        dismiss()
                        StatHelper.recordEvent(context, "screen_cast_select")
                    }

                })
                .build(context)

        (findViewById(R.id.btn_cancel) as Button?)?.setOnClickListener { cancel() }
        // Loading is shown before subscribing, so the spinner stays until a non-empty list, the
        // timeout or an error arrives.
        showLoading()
        subscribeDevices()
    }

    override fun onStop() {
        super.onStop()
        subscriptions.clear()
    }

    /**
     * ambWith keeps whichever source emits first and drops the other. Once a non-empty list wins,
     * the timeout is discarded and later lists keep refreshing the rows. If nothing passes the
     * filter within 60 seconds, only the null arrives. An error from observeDevices also goes to
     * the not-found state.
     */
    private fun subscribeDevices() {
        // A null emitted after 60 seconds wins the race when no device list arrives first.
        DlnaManager.observeDevices()
                .filter(DeviceListFilter)
                .ambWith(Observable.just(null).delay(60, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ devices: List<DlnaDevice>? ->
                    if (devices == null) {
                        // A null list can only come from the timeout, because the filter drops
                        // null and empty lists.
                        showNotFound()
                    } else {
                        showDevices(devices)
                    }
                }, { showNotFound() })
                .addTo(subscriptions)
    }

    private fun showLoading() {
        titleView.text = context.resources.getString(R.string.find_screen_cast_device)
        loadingImage.visibility = View.VISIBLE
        messageView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        // A new rotating drawable is set each time loading is shown.
        loadingImage.setImageDrawable(RotatingDrawable(context, R.drawable.loading_rotate, 1000))
    }

    private fun showDevices(devices: List<DlnaDevice>) {
        titleView.text = context.resources.getString(R.string.screen_cast_device_found)
        loadingImage.visibility = View.GONE
        messageView.visibility =View.GONE
        recyclerView.visibility = View.VISIBLE
        // Clearing first makes each emission replace the shown rows instead of appending to them,
        // so repeated lists do not duplicate devices.
        adapter.clearItems()
        adapter.addAll(devices)
        recyclerController?.scrollToTop()
    }

    /**
     * Only this state shows messageView; loading and device states hide it.
     */
    private fun showNotFound() {
        titleView.text = context.resources.getString(R.string.screen_cast_device_not_found)
        loadingImage.visibility = View.GONE
        messageView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * The single ItemType pairs the item_dlna_device layout with DlnaDeviceHolder.
     */
    @ItemTypes(value = arrayOf(
            ItemType(layoutRes = R.layout.item_dlna_device,
                    holderClass = DlnaDeviceHolder::class)))
    class DlnaDeviceAdapter(context: Context) : BaseRecyclerAdapter<DlnaDevice>(context)

    class DlnaDeviceHolder(itemView: View) : RecyclerViewHolder<DlnaDevice>(itemView) {
        // ivName holds the tv_name TextView.
        val ivName = itemView.findViewById(R.id.tv_name) as TextView
        override fun setData(data: DlnaDevice, position: Int) {
            ivName.text = data.name
        }
    }
}
