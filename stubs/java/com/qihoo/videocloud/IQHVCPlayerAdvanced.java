// Stand-in for the video cloud player SDK (not available): the advanced listener types the app's player code uses.
package com.qihoo.videocloud;

import android.graphics.Bitmap;

public interface IQHVCPlayerAdvanced {
    interface OnPlayerNetStatsListener {
        void onPlayerNetStats(int connectTime, long downCurrentBitRate, long upCurrentBitRate, long downAverageBitRate,
                              long upAverageBitRate, long downloadDataAcc, long uploadDataAcc, long connectLinkAcc,
                              long packetErrorAcc, long packetRecvAcc);
    }

    interface QHVCSnapshotListener {
        void onError(int errno, String errstr);

        void onSuccess(Bitmap bitmap);
    }
}
