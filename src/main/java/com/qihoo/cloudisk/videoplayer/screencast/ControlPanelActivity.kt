/*
 * Remote-control screen for casting a video to a DLNA device. onCreate reads the VideoInfo2 and
 * DlnaDevice passed by start, fetches the video's play URL on an IO thread and hands it to
 * DlnaController. It then subscribes to playing, stopped and progress events, which drive the
 * connecting overlay and the play/pause buttons. The play, pause and quit buttons issue
 * DlnaController commands. Every subscription goes into one CompositeSubscription that onDestroy
 * clears, and a failed URL fetch or a stopped device ends casting and closes the screen.
 */
package com.qihoo.cloudisk.videoplayer.screencast

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qihoo.cloudisk.App
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.BaseActivity
import cloud.valvovik.api.FileApiClient
import app.net.api.ServerResponseException
import app.common.dialog.ToastUtils
import app.common.util.Analytics
import com.qihoo.cloudisk.utils.extensions.addTo
import app.shared.common.player.VideoInfo2
import dlna.screencast.DlnaController
import app.britelin.RotateLoadingDrawable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ControlPanelActivity : BaseActivity() {

    /**
     * Holds every Rx subscription made here so onDestroy can cancel them all at once. Results
     * arriving after that never touch the views.
     */
    private val subscriptions = CompositeSubscription()

    private lateinit var btnPlay: View
    private lateinit var btnPause: View
    private lateinit var btnQuit: View

    private lateinit var tvConnecting: TextView
    private lateinit var layoutConnecting: View

    companion object Launcher {
        /**
         * The extra keys must match those onCreate reads. There they are fetched with
         * getSerializableExtra and cast.
         */
        fun start(context: Context, videoInfo: VideoInfo2, dlnaDevice: DlnaDevice) {
            val intent = Intent(context, ControlPanelActivity::class.java)
            intent.putExtra("videoInfo", videoInfo)
            intent.putExtra("extraDlnaDeviceInfo", dlnaDevice)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-null casts, so launching this activity without both extras throws here.
        val videoInfo = intent.getSerializableExtra("videoInfo") as VideoInfo2
        val dlnaDevice = intent.getSerializableExtra("extraDlnaDeviceInfo") as DlnaDevice

        setContentView(R.layout.dialog_screen_cast_controll_panel)
        btnPlay = findViewById(R.id.btn_play)
        btnPause = findViewById(R.id.btn_pause)
        btnQuit = findViewById(R.id.btn_quit)
        tvConnecting = findViewById(R.id.tv_connecting)
        layoutConnecting = findViewById(R.id.layout_connecting)

        btnPlay.setOnClickListener {
            startPlay()
        }
        btnPause.setOnClickListener {
            pausePlay()
        }
        btnQuit.setOnClickListener {
            quit()
        }

        FileApiClient.getInstance()
            .observeVideoPlayUrl(videoInfo.videoId, videoInfo.ownerQid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // it.origin is sent to the device identified by its uuid.
                DlnaController.play(dlnaDevice.uuid, it.origin)
            }, {
                // On failure, casting stops and the screen closes. A ServerResponseException with
                // a nonzero code and a non-empty msg shows that msg, and one without them shows
                // nothing. Any other error shows the generic screen_cast_failed text.
                it.printStackTrace()
                DlnaController.stop()
                finish()
                if (it is ServerResponseException) {
                    if (it.code != 0) {
                        if (it.msg.isNullOrEmpty().not()) {
                            ToastUtils.showSuccessText(App.getInstance(), it.msg)
                        }
                    }
                } else {
                    ToastUtils.showSuccessText(
                        App.getInstance(),
                        resources.getString(R.string.screen_cast_failed)
                    )
                }
            })
            .addTo(subscriptions)




        // The spinning overlay stays visible until awaitPlaying or playAndWait succeeds.
        layoutConnecting.visibility = View.VISIBLE
        val loading = RotateLoadingDrawable(this, R.drawable.loading_rotate, 1000)
        tvConnecting.setCompoundDrawablesWithIntrinsicBounds(null, loading, null, null)


        DlnaController.awaitPlaying()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success hides the overlay, switches to the pause button and logs a success
                // event. Errors are only printed.
                layoutConnecting.visibility = View.GONE
                showPauseButton()
                Analytics.onEvent(this, "screen_cast_success")
            }, {
                it.printStackTrace()
            })
            .addTo(subscriptions)


        DlnaController.awaitStopped()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // When the device reports it has stopped, the controller is stopped and the screen
                // closes.
                DlnaController.stop()
                finish()
            }, {
                it.printStackTrace()
            })
            .addTo(subscriptions)



        DlnaController.observeProgress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each progress event forces the pause button visible. A play button shown after
                // pausing is replaced if further progress events arrive.
                showPauseButton()
            }, {
                it.printStackTrace()
            })
            .addTo(subscriptions)

    }

    private fun startPlay() {
        DlnaController.playAndWait()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Also hides the overlay, in case the user presses play before awaitPlaying has
                // fired.
                layoutConnecting.visibility = View.GONE
                showPauseButton()
            }, {
                it.printStackTrace()
            })
            .addTo(subscriptions)

        Analytics.onEvent(this, "screen_cast_start_click")
    }

    private fun pausePlay() {
        DlnaController.pauseAndWait()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The buttons swap only after the pause is confirmed. On error they stay as they
                // were.
                showPlayButton()
            }, {
                it.printStackTrace()
            })
            .addTo(subscriptions)

        Analytics.onEvent(this, "screen_cast_pause_click")
    }

    private fun showPauseButton() {
        // INVISIBLE rather than GONE keeps the hidden button's space, so the layout does not
        // shift.
        btnPlay.visibility = View.INVISIBLE
        btnPause.visibility = View.VISIBLE
    }

    private fun showPlayButton() {
        btnPlay.visibility = View.VISIBLE
        btnPause.visibility = View.INVISIBLE
    }

    private fun quit() {
        DlnaController.stop()
        finish()

        // Still logged, because finish only schedules destruction and returns.
        Analytics.onEvent(this, "screen_cast_quit_click")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending subscriptions but does not call DlnaController.stop.
        subscriptions.clear()
    }
}
