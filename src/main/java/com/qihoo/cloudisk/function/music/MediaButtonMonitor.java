/*
 * Turns system media-button and audio-becoming-noisy broadcasts into command intents for
 * MusicPlayerService, each carrying the ACTION_CMD action and a command name under "key.cmd.name".
 * onReceive dispatches by action: a noisy-audio broadcast goes straight to sendPauseCommand, and a
 * media-button broadcast goes to handleMediaButton, which maps the key code to a command name. The
 * static keyDown and lastKeyTime fields carry key state from one broadcast to the next, so a held
 * key fires only once and two quick headset clicks become a skip.
 */
package com.qihoo.cloudisk.function.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MediaButtonMonitor extends BroadcastReceiver {

    /**
     * Set after a command is sent on key-down and cleared by any non-down event, so further down
     * events of a held key send nothing; being static, it is shared by every instance in the
     * process.
     */
    public static boolean keyDown;
    /**
     * Event time of the last press that sent its own command; reset to 0 after a double click so
     * that a third click starts a new pair instead of skipping again.
     */
    public static long lastKeyTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any throwable is caught and printed, so a malformed broadcast cannot crash the receiver.
        try {
            String action = intent != null ? intent.getAction() : "";
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                sendPauseCommand(context);
            } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                handleMediaButton(context, intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void handleMediaButton(Context context, Intent intent) {
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) return;

        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        long keyEventTime = event.getEventTime();

        String cmd = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                cmd = "cmd.toggle.pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                cmd = "cmd.stop";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                cmd = "cmd.next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                cmd = "cmd.previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                cmd = "cmd.play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                cmd = "cmd.pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                cmd = "cmd.toggle.pause";
                break;
        }

        // Unmapped keys return here, before abortBroadcast, so other receivers still get them.
        if (cmd == null) return;

        if (keyAction == KeyEvent.ACTION_DOWN) {
            if (keyDown) {
                if ("cmd.toggle.pause".equals(cmd)
                        || "cmd.play".equals(cmd)) {
                    if (lastKeyTime != 0) {
                        long diff = keyEventTime - lastKeyTime;
                        if (diff > 1000 || diff == 1000) {
                            // a key that is still held sends no further command
                        }
                    }
                }
            } else {
                // Only the first down event of a press is acted on, since auto-repeat events have
                // a nonzero repeat count. Example: headset clicks at 10000 and 10200 ms; the first
                // sends cmd.toggle.pause and stores 10000, and the second sees 200 < 300 and sends
                // cmd.next.
                if (event.getRepeatCount() == 0) {
                    Intent pauseIntent = new Intent(context, MusicPlayerService.class);
                    pauseIntent.setAction("com.qihoo.weltatro.music.ACTION_CMD");
                    // a second headset click within 300 ms skips to the next track
                    if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                            && keyEventTime - lastKeyTime < 300) {
                        pauseIntent.putExtra("key.cmd.name", "cmd.next");
                        lastKeyTime = 0;
                    } else {
                        pauseIntent.putExtra("key.cmd.name", cmd);
                        lastKeyTime = keyEventTime;
                    }
                    context.startService(pauseIntent);
                    keyDown = true;
                }
            }
        } else {
            // Key-up, or any other non-down action, re-arms the next press.
            keyDown = false;
        }

        // Mapped keys are consumed here: an ordered broadcast stops, so lower-priority receivers
        // do not also react.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * Unlike handleMediaButton, there is no key-state check, so each call starts the service with
     * cmd.pause.
     */
    public final void sendPauseCommand(Context context) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction("com.qihoo.weltatro.music.ACTION_CMD");
        i.putExtra("key.cmd.name", "cmd.pause");
        context.startService(i);
    }
}
