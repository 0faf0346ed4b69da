package com.qihoo.cloudisk.sdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.async2.Lifecycle;
import app.task.net.BaseSpeedConfig;
import app.task.net.ContextCallback;
import app.task.net.DefaultConfig;
import app.task.net.DefaultSpeedConfig;
import app.task.net.SpeedCounter;
import app.manager.GlobalManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Network monitor that tracks connectivity changes
 */
public class NetworkMonitor extends BroadcastReceiver implements Lifecycle {
	
	public final static String UNKNOWN_NETWORK = "unknown";
	public final static String DISCONNECTED_NETWORK = "disconnected";
	public final static String WIFI_NETWORK = "wifi";
	public final static String MOBILE_NETWORK = "mobile";

    public final static String NETWORK_TYPE_2G = "2g";
    public final static String NETWORK_TYPE_3G = "3g";
    public final static String NETWORK_TYPE_4G = "4g";
    
	/**
	 * These hold the speed configurations. state starts at defaultState until the first
	 * dispatchNetworkChange picks one.
	 */
	public final SpeedCounter wifiState = new SpeedCounter(true);
	public final SpeedCounter mobileState = new SpeedCounter(false);
	public final DefaultSpeedConfig offlineState = new DefaultSpeedConfig();
	public final DefaultConfig defaultState = new DefaultConfig();
	
	public Context appContext;
	public final HashSet<ContextCallback> listeners = new HashSet<ContextCallback>();
    public BaseSpeedConfig state = defaultState;
    public boolean disposed = false;
    
    /**
     * Starts at construction time, and dispatchNetworkChange refreshes it.
     */
    public AtomicLong lastChangeTime = new AtomicLong(currentTime());

	/**
	 * Static instance of NetworkMonitor
	 */
	public static class NetworkMonitorHolder {
		/**
		 * Created on the first getInstance call, because the holder class initializes lazily and
		 * the JVM makes that initialization thread-safe.
		 */
		public static NetworkMonitor instance = new NetworkMonitor();
	}

	/**
	 * Retrieve network fee state
	 * @return an instance of SpeedCounter (mobile)
	 */
	public static SpeedCounter getMobileState() {
		return getInstance().mobileState;
	}
	
	/**
	 * Retrieve non-network fee state
	 * @return an instance of SpeedCounter (wifi)
	 */
	public static SpeedCounter getWifiState() {
		return getInstance().wifiState;
	}

	/**
	 * Counter of uploaded bytes (request bodies); the download counter is the wifi one, which
	 * DownloadCache reads for the download speed.
	 */
	public static SpeedCounter uploadMonitor() {
		return getMobileState();
	}

	public static SpeedCounter downloadMonitor() {
		return getWifiState();
	}

	public static String currentDetailedNetworkType() {
		return getDetailedNetworkType(GlobalManager.getAppContext());
	}
	
	/**
	 * Mobile connections are split by subtype name, checked as 2G, then 3G, then 4G, and the first
	 * match wins. For example, "HSDPA" gives "3g". A mobile subtype with no match gives "mobile",
	 * and other connected types give "unknown".
	 */
	public static String getDetailedNetworkType(Context context) {
		if (context == null) return DISCONNECTED_NETWORK;
		try {
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni != null && ni.isAvailable() && ni.isConnected()) {
	        	switch (ni.getType()) {
	        	case ConnectivityManager.TYPE_WIFI:
	        		return WIFI_NETWORK;
	        	case ConnectivityManager.TYPE_MOBILE:
					// If this throws, for example on a null subtype name, the catch returns
					// "disconnected" even though a network is connected.
					String subType = ni.getSubtypeName().toLowerCase(Locale.getDefault());
					if ( subType.contains("gsm")
							|| subType.contains("gprs")
							|| subType.contains("edge") ) {
						return NETWORK_TYPE_2G;
					}
					if ( subType.contains("cdma")
							|| subType.contains("umts")
							|| subType.contains("hsdpa")
							|| subType.contains("hspa+")
							|| subType.contains("hspa")) {
						return NETWORK_TYPE_3G;
					}
					if ( subType.contains("lte")
							|| subType.contains("umb") ) {
						return NETWORK_TYPE_4G;
					}
					return MOBILE_NETWORK;
				}
	        	return UNKNOWN_NETWORK;
	        }
        } catch (Throwable e) {
        	// nothing to do
        }
		return DISCONNECTED_NETWORK;
	}
	
	/**
	 * Retrieve IP address
	 * @return IP address (mobile or wifi)
	 */
	public static String getIpAddress2(Context context){
		// Only the plain "wifi" and "mobile" types have an address here; every other result gives
		// null.
		String ip;
		String network = getNetworkType(context);
		if (WIFI_NETWORK.equals(network)) {
			ip = getWifiIpAddress(context);
		} else if (MOBILE_NETWORK.equals(network)){
			ip = getMobileIpAddress(context);
		} else {
			ip = null;
		}
		return ip;
	}

	/**
	 * Read mobile IP address
	 * @return Mobile IP address
	 */
	@SuppressWarnings("all")
	public static String getMobileIpAddress(Context context) {
		try {
			// Returns the first non-loopback IPv4 address of any interface in system order. That
			// address need not belong to the cellular interface.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return null;
	}

	/**
	 * Read wifi IP address
	 * @param context
	 * @return Wifi IP address
	 */
	@SuppressWarnings("deprecation")
	public static String getWifiIpAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			return String.format(Locale.getDefault(), "%d.%d.%d.%d",
					(ipAddress & 0xff), (ipAddress >> 8 & 0xff),
					(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return null;
	}
	
	public static String currentNetworkType() {
		return getNetworkType(GlobalManager.getAppContext());
	}
	
	/**
	 * Retrieve current network state
	 * @param context Application context
	 * @return Current network state (mobile or wifi)
	 */
	public static String getNetworkType(Context context) {
		// A null context, a missing active network, or any exception all count as disconnected.
		if (context == null) return DISCONNECTED_NETWORK;
		try {
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni != null && ni.isAvailable() && ni.isConnected()) {
	        	switch (ni.getType()) {
	        	case ConnectivityManager.TYPE_MOBILE:
	        		return MOBILE_NETWORK;
	        	case ConnectivityManager.TYPE_WIFI:
	        		return WIFI_NETWORK;
	        	}
	        	return UNKNOWN_NETWORK;
	        }
        } catch (Throwable e) {
        	// nothing to do
        }
		return DISCONNECTED_NETWORK;
	}

    /**
     * Get instance of NetworkMonitor
     * @return Current instance
     */
    public static NetworkMonitor getInstance() {
    	return NetworkMonitorHolder.instance; 
    }

	/**
	 * @return Whether is mobile connected
	 */
	public static boolean isMobileConnected() {
		return isMobileConnected(GlobalManager.getAppContext());
	}
	
	/**
	 * @return Whether is mobile connected
	 */
	public static boolean isMobileConnected(Context context) {
		return MOBILE_NETWORK.equals(getNetworkType(context));
	}
	
	/**
	 * @return Whether is network connected
	 */
	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(GlobalManager.getAppContext());
	}
	
	/**
	 * @return Whether is network connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context throws inside the try and so yields false.
		boolean hasNetwork = false;
		try {
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni != null && ni.isAvailable() && ni.isConnected()) {
	        	hasNetwork = true;
	        }
        } catch (Throwable e) {
            // nothing to do
        }
		return hasNetwork;
	}
	
	/**
	 * @return Whether is wifi connected
	 */
	public static boolean isWifiConnected() {
		return isWifiConnected(GlobalManager.getAppContext());
	}
	
	/**
	 * @return Whether is wifi connected
	 */
	public static boolean isWifiConnected(Context context) {
		return WIFI_NETWORK.equals(getNetworkType(context));
	}

	/**
	 * Get network status
	 * @return Current internet status instance
	 */
	public static BaseSpeedConfig getState() {
		return getInstance().state;
	}

    /**
     * Create an instance of NetworkMonitor
     */
    private NetworkMonitor() {
    }
    
    /**
     * Register broadcast receiver
     * @param context
     */
    public void register(Context context) {
    	appContext = context.getApplicationContext();
    	// Unregistering first means calling register again does not register this receiver twice.
    	// When nothing was registered, the exception is swallowed.
    	unregister(appContext);
    	IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(this, filter);
        // Runs once right away, so state and listeners match the current network without waiting
        // for a broadcast.
        dispatchNetworkChange(appContext);
    }
    
    /**
     * Add state change listener
     * @param listener The listener to receive state changed event
     */
    public void addListener(ContextCallback listener) {
    	// The set is guarded by its own lock, and adding the same listener twice keeps one entry.
    	synchronized(listeners) {
    		listeners.add(listener);
    	}
    }
    
    /**
     * Remove state change listener
     * @param listener The listener to receive state changed event
     */
    public void removeListener(ContextCallback listener) {
    	synchronized(listeners) {
    		listeners.remove(listener);
    	}
    }
    
    /**
     * Unregister broadcast receiver
     * @param context Input context
     */
    public void unregister(Context context) {
    	try {
    		context.getApplicationContext().unregisterReceiver(this);
    	} catch (Throwable e) {
    		// nothing to do
    	}
    }

	/**
	 * Release resources
	 */
	@Override
	public void release() {
		// Prevent memory leaking
		appContext = null;
	}

	@Override
	public void markDestroyed() {
		// After this, listeners are gone and broadcasts stop.
		disposed = true;
		synchronized (listeners) {
			listeners.clear();
		}
		unregister(appContext);
	}

    /**
     * Get last network change time
     * @return Last network change time
     */
    public long getLastChangeTime() {
        return lastChangeTime.get();
    }
    
	@Override
    public boolean isDestroyed() {
	    return disposed;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent maps to "", which matches no action.
		final String action = intent != null ? intent.getAction() : "";
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			dispatchNetworkChange(context);
		}
	}
	
	public final long currentTime() {
	    return System.currentTimeMillis();
    }

    /**
     * Handle state change
     * @param context
     */
    public final void dispatchNetworkChange(final Context context) {
		String newType = getNetworkType(context);
        // 更新时间，非常重要
        lastChangeTime.set(currentTime());
        // 更新状态
        if (DISCONNECTED_NETWORK.equals(newType) || WIFI_NETWORK.equals(newType)) {
            state = offlineState;
        } else {
			state = defaultState;
        }
        state.reset();
		// 通知回调
		HashSet<ContextCallback> listenerSet;
		synchronized (listeners) {
			// Listeners are copied under the lock and called outside it. A callback can then add
			// or remove listeners without a ConcurrentModificationException, and one that throws
			// does not stop the rest.
			listenerSet = new HashSet<ContextCallback>(listeners);
		}
		for (ContextCallback listener : listenerSet) {
			try {
				listener.onInit(context, newType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
