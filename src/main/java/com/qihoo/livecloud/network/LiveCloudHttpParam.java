/*
 * Holds the request settings that LiveCloudHttp reads: URL query parameters, POST form fields,
 * header values, timeout and chunk mode. The maps are stored and returned as the same objects, so
 * changes made before the worker thread runs still reach the request.
 */
package com.qihoo.livecloud.network;

import java.util.HashMap;

public class LiveCloudHttpParam
{
	private boolean                mChunkMode;
	private HashMap<String, ?>     mParameter;
	private HashMap<String,String> mPostParameter;
	private HashMap<String, String> mRequestProperty;
	private int                    mRetryTimes;
	/**
	 * Read only by the LiveCloudHttp constructors; setLiveCloudHttpParam does not read it again.
	 * The default 0 passes through there as no timeout.
	 */
	private int                    mTimeout;
	
	public HashMap<String, ?> getParameter()
	{
		return mParameter;
	}
	
	public HashMap<String, String> getPostParameter()
	{
		return mPostParameter;
	}
	
	public HashMap<String, String> getRequestProperty()
	{
		return mRequestProperty;
	}
	
	public int getRetryTimes()
	{
		return mRetryTimes;
	}
	
	public int getTimeout()
	{
		return mTimeout;
	}
	
	public boolean isUseChunkMode()
	{
		return mChunkMode;
	}
	
	public void setParameter(HashMap<String, ?> parameter)
	{
		mParameter = parameter;
	}
	
	public void setPostParameter(HashMap<String, String> postPara)
	{
		mPostParameter = postPara;
	}
	
	public void setRequestProperty(HashMap<String, String> property)
	{
		mRequestProperty = property;
	}
	
	public void setRetryTimes(int count)
	{
		mRetryTimes = count;
	}
	
	public void setTimeout(int time)
	{
		mTimeout = time;
	}
	
	public void setUseChunkMode(boolean mode)
	{
		mChunkMode = mode;
	}
}
