/*
 * Adds two extra preparation paths to QMediaPlayer. When an IDrmInfo is set through setDataSource,
 * prepareAsync takes its data string and, where DRM is needed, fetches a key asynchronously
 * through DRMQihooImpl. When the path is one AgreementUtil recognises as an XSTM URL, it requests
 * the XSTM string through XstmRequestTask. Both paths end in the private prepare, which builds the
 * data source, applies any key and starts native preparation; any other source goes to the
 * parent's prepareAsync. mXstmJSON, mEncryptKey and mDrmInfo carry state between these steps and
 * are cleared by reset. Failures set the Error state and report error code 1.
 */
package com.qihoo.qplayer;

import android.content.Context;
import android.text.TextUtils;

import app.async.AsyncLoader;
import xstm.local.XstmInfo;
import app.request.RequestTask;
import app.request.XstmRequestTask;

import com.calladex.qihoo.DRMQihooImpl;
import com.qihoo.qplayer.bean.IDrmInfo;
import com.qihoo.qplayer.utils.AgreementUtil;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.qplayer.utils.QihooLog;

import java.util.Map;

/**
 * 继承于 {@link QMediaPlayer} 对于crack对获取xstm信息<br>
 */
public class QihooMediaPlayer extends QMediaPlayer {

    private static final String CLASS_NAME = "QihooMediaPlayer";
    
    /**
     * XSTM string passed through AgreementUtil.generateXSTMJSON in prepare; it is set by the
     * request callback or taken from the DRM info.
     */
    private String mXstmJSON;
    
    /**
     * Outstanding XSTM request, kept so stop can cancel it and detach the listener.
     */
    private XstmRequestTask mRequest = null;
    
    private IDrmInfo mDrmInfo;
    /**
     * Key from the DRM callback; prepare passes it to setEncryptKey only when it is non-null and
     * non-empty.
     */
    private byte[] mEncryptKey = null;
    
	/**
	 * The listener（crack）.<br><br>
	 */
    private RequestTask.ResultListener mRecievedDataListener = new RequestTask.ResultListener() {
        public void OnRecivedData(RequestTask xstmTask, Object object) {
            QihooLog.debug(CLASS_NAME, "OnRecivedData", "...... Tag = " + mTag);
            XstmInfo xstmInfo = (XstmInfo) object;
            // When a reply object arrives, its XSTM string goes to the info listener whether or
            // not preparation continues.
            if (xstmInfo != null) {
            	String xstmStr = xstmInfo.xstm;
            	QihooLog.debug(CLASS_NAME, "OnRecivedData", "xstmStr = " + xstmStr + " Tag = " + mTag);
            	// 不论结果如何都对返回的XSTM数据进行回调
            	if (mOnInfoListener != null){
            		mOnInfoListener.onInfo(QihooMediaPlayer.this, xstmStr);
            	}
                // Continues only with a non-empty XSTM string and an empty vid. For example, xstm
                // "abc" with vid "" goes on to prepare, while any non-empty vid or an empty string
                // stops the player and reports error 1.
                if (!TextUtils.isEmpty(xstmStr) && TextUtils.isEmpty(xstmInfo.vid)) {
                    mXstmJSON = xstmStr;
                    prepare();
                } else {
                    if (TextUtils.isEmpty(xstmStr)) {
                        QihooLog.error(CLASS_NAME, "OnRecivedData", "xstmInfo Illegal Tag = " + mTag);
                    } else {
                        QihooLog.debug(CLASS_NAME, "OnRecivedData", "vid is not empty。 vid = " + xstmInfo.vid + " Tag = " + mTag);
                    }
                    
                    // stop cancels the request and runs the parent stop before the Error state is
                    // set.
                    stop();

                    mStates = States.Error;
                    if (null != mOnErrorListener && mStates != States.Initialized) {
                        mOnErrorListener.onError(QihooMediaPlayer.this, 1, 0);
                    }
                }
            } else {
                QihooLog.error(CLASS_NAME, "OnRecivedData", "xstmInfo is empty Tag = " + mTag);
                
                stop();
                
                mStates = States.Error;
                if (null != mOnErrorListener && mStates != States.Initialized) {
                    mOnErrorListener.onError(QihooMediaPlayer.this, 1, 0);
                }
            }
        };
    };
    
    private AsyncLoader.Callback mDrmCallback = new AsyncLoader.Callback() {
        @Override
        public void onCallback(byte[] Key) {
            QihooLog.debug(CLASS_NAME, "mDrmCallback", "mDrmCallback Key = " + Key + " Tag = " + mTag);
            // A null key reports error 1 without calling stop.
            if (Key == null) {
                QihooLog.debug(CLASS_NAME, "mDrmCallback", "KEY == null Tag = " + mTag);
                
                mStates = States.Error;
                if (null != mOnErrorListener && mStates != States.Initialized) {
                    mOnErrorListener.onError(QihooMediaPlayer.this, 1, 0);
                }
            } else {
                QihooLog.debug(CLASS_NAME, "mDrmCallback", "KEY != null Tag = " + mTag);
                // Stored before prepare because prepare reads it to call setEncryptKey.
                mEncryptKey = Key;
                
                prepare();
            }
        }
    };

    /**创建一个QihooMediaPlayer 的构造方法（带有上下文参数）
     * @param mContext 上下文，主要用于在crack时获取网络状态
     */
    public QihooMediaPlayer(Context mContext) {
        super(mContext);
        QihooLog.debug(CLASS_NAME, "QihooMediaPlayer", "QihooMediaPlayer......");
    }

    @Deprecated
    public QihooMediaPlayer(Context mContext, boolean needStartCrack) {
        super(mContext, needStartCrack);
        QihooLog.debug(CLASS_NAME, "QihooMediaPlayer", "QihooMediaPlayer......");
    }
    
    public QihooMediaPlayer(Context mContext, Object drmEngine) {
        super(mContext, drmEngine);
        QihooLog.debug(CLASS_NAME, "QihooMediaPlayer", "QihooMediaPlayer......");
    }
	
    private void drmPrepareAsync(){
        QihooLog.debug(CLASS_NAME, "drmPrepareAsync", "xstmPrepareAsync...... Tag = " + mTag);
        
        // Nothing happens without DRM info, though prepareAsync calls this only when it is set.
        if (mDrmInfo == null) {
            return;
        }
        
        boolean needDrm = mDrmInfo.needDrm();
        String vid = mDrmInfo.getVid();
        String drmType = mDrmInfo.getDrmType();
        // The DRM info's data becomes the XSTM string for prepare, and it is passed to the info
        // listener before the network check.
        mXstmJSON = mDrmInfo.getData();
        
        QihooLog.debug(CLASS_NAME, "drmPrepareAsync", "vid =" + vid + ", drmType = " + drmType + ", needDrm = " + needDrm + " Tag = " + mTag);
        
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, mXstmJSON);
        }

        // Requires a context and an available network, even on the branch that needs no key.
        if (null == mContext || !NetworkMonitor.isNetworkAvailable(mContext)) {
            QihooLog.debug(CLASS_NAME, "drmPrepareAsync", "drm initial condition dissatisfy Tag = " + mTag);
            
            stop();

            mStates = States.Error;
            if (null != mOnErrorListener && mStates != States.Initialized) {
                mOnErrorListener.onError(QihooMediaPlayer.this, 1, 0);
            }
            
            return;
        }
        
        // If vid or drm type is empty, or needDrm is false, prepare runs at once with no key. For
        // example, needDrm false with vid "v1" skips the key fetch.
        if (TextUtils.isEmpty(vid) || !needDrm || TextUtils.isEmpty(drmType)) {
            QihooLog.warn(CLASS_NAME, "drmPrepareAsync", "vid = " + vid + ", needDrm = " + needDrm + " Tag = " + mTag);
            
            prepare();
        } else {
            QihooLog.debug(CLASS_NAME, "drmPrepareAsync", "will call drm start！ Tag = " + mTag);
            
            DRMQihooImpl instance = new DRMQihooImpl(vid, drmType);
            instance.loadAsync(mContext, mDrmCallback);
        }
    }
    
    private void xstmPrepareAsync(){
        QihooLog.debug(CLASS_NAME, "xstmPrepareAsync", "xstmPrepareAsync...... Tag = " + mTag);
        
        // The XSTM request is made for mPath, and its reply arrives in mRecievedDataListener.
        if (null != mContext && NetworkMonitor.isNetworkAvailable(mContext)) {
            mRequest = new XstmRequestTask(mContext);
            mRequest.setListener(mRecievedDataListener);
            mRequest.request(mPath);
        } else {
            // call back fail
            QihooLog.debug(CLASS_NAME, "xstmPrepareAsync", "crack initial condition dissatisfy Tag = " + mTag);
            
            stop();

            mStates = States.Error;
            if (null != mOnErrorListener && mStates != States.Initialized) {
                mOnErrorListener.onError(QihooMediaPlayer.this, 1, 0);
            }
        }
    }
    
    private void prepare(){
        QihooLog.debug(CLASS_NAME, "prepare", "begin.......... Tag = " + mTag);
        
        QihooLog.debug(CLASS_NAME, "prepare", "mStates = " + mStates + " Tag = " + mTag);
        
        // Callbacks arrive later, so the state may have changed by then; outside Initialized or
        // Stopped, prepare only logs a warning.
        if (mStates == States.Initialized || mStates == States.Stopped) {
            QihooLog.debug(CLASS_NAME, "prepare", "mXstmJSON = " + mXstmJSON);
            
            // The data source, key, hardware decoding and downloading-player settings are applied
            // in this order before native preparation starts.
            internalSetDataSource(AgreementUtil.generateXSTMJSON(mXstmJSON));
            
            if (mEncryptKey != null && mEncryptKey.length > 0) {
                QihooLog.debug(CLASS_NAME, "prepare", "will call C setEncryptKey ! Tag = " + mTag);
                setEncryptKey(mEncryptKey);
            }
            
            // 设置硬解
            internalSetHardDecode();
            
            // 设置边下边播接口
            internalSetDownloadingPlayer();
            
            QihooLog.debug(CLASS_NAME, "prepare", "will call C _prepareAsync. Tag = " + mTag);

            // A return of 0 is treated as failure to create the native preparation thread and
            // leads to Error with code 1; any other value moves the state to Preparing.
            if (0 == _prepareAsync(0)) {
                QihooLog.error(CLASS_NAME, "prepare", "C _prepareAsync create thread fail Tag = " + mTag);
                
                mStates = States.Error;
                if (null != mOnErrorListener) {
                    mOnErrorListener.onError(QihooMediaPlayer.this, 1, 0);
                }
            } else {
                mStates = States.Preparing;
            }
            
        } else {
            QihooLog.warn(CLASS_NAME, "prepare", "current state " + mStates + " Illegal. Tag = " + mTag);
        }
        
        QihooLog.debug(CLASS_NAME, "prepare", "end..........");
    }
    
	@Override
	public void prepareAsync() {
		QihooLog.debug(CLASS_NAME, "prepareAsync", "prepareAsync...... Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "prepareAsync", "mIsStoping = " + mIsStoping + ", mNeedStop = " + mNeedStop + " Tag = " + mTag);
		
        // While a stop is pending or in progress, the call is dropped rather than queued.
        if(mNeedStop) {
            QihooLog.debug(CLASS_NAME, "prepareAsync", 
                    "mediaplayer need stop, when stop over call prepare again. will return. Tag = " + mTag);
            return;
        }

        if (mIsStoping) {
            QihooLog.debug(CLASS_NAME, "prepareAsync", "mediaPlayer is Stoping, will return. Tag = " + mTag);
            return;
        }

        // Dispatch order is DRM info first, then an XSTM URL, then a plain path handled by the
        // parent. Any other state throws IllegalStateException carrying the state name.
        if (mStates == States.Initialized || mStates == States.Stopped) {
            if (mDrmInfo != null) {
                drmPrepareAsync();
            } else if (!TextUtils.isEmpty(mPath) && AgreementUtil.isXSTMUrl(mPath)) {
                xstmPrepareAsync();
            } else {
                super.prepareAsync();
            }
        } else {
            IllegalStateException ex = new IllegalStateException(mStates.toString());
            QihooLog.error(CLASS_NAME, "prepareAsync", ex + " Tag = " + mTag);

            throw ex;
        }
    }
	
	
	@Override
	public void reset() {
	    super.reset();
	    // Clears per-source state after the parent reset so the next source does not reuse an old
	    // XSTM string, key or DRM info.
	    mXstmJSON = "";
	    mEncryptKey = null;
	    mDrmInfo = null;
	}
	
	
	@Override
	public void setDataSource(String path) {
	    QihooLog.debug(CLASS_NAME, "setDataSource", "path = " + path + " Tag = " + mTag);
	    
	    super.setDataSource(path);
	}

	@Override
	public void stop() {
	    QihooLog.debug(CLASS_NAME, "stop", "..... Tag = " + mTag);
	    
	    // Cancels any outstanding XSTM request, detaches the listener and drops the reference
	    // before the parent stop.
	    if (null != mRequest) {
	        mRequest.cancel(true);
            mRequest.setListener(null);
            mRequest = null;
        }
	    super.stop();
	}
	
	@Override
	public void setDataSource(String path, Map<String, String> headers) {
	    QihooLog.debug(CLASS_NAME, "setDataSource", "path = " + path + " headers = " + headers + " Tag = " + mTag);
	    super.setDataSource(path, headers);
	}
	
	/**
	 * Accepted only in Idle: stores the DRM info and moves to Initialized, so prepareAsync takes
	 * the DRM path. A null argument throws IllegalArgumentException and any other state throws
	 * IllegalStateException.
	 */
	public void setDataSource(IDrmInfo drmInfo) {
	    QihooLog.debug(CLASS_NAME, "setDataSource", "drmInfo = " + drmInfo + " Tag = " + mTag);
        
        if (drmInfo == null) {
            throw new IllegalArgumentException("input drmInfo is null");
        }
        
        if (mStates == States.Idle) {
            mDrmInfo = drmInfo;
            mStates = States.Initialized;
        } else {
            throw new IllegalStateException(mStates.toString());
        }
    }
}
