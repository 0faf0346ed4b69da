/*
 * Serializable base for the model classes that records a creation time, taken from
 * TimeUtil.currentTime() when the object is built. isExpired compares that time against a
 * caller-given timeout.
 */
package com.privelin.model;

import com.privelin.util.TimeUtil;

import java.io.Serializable;

public class ModelBase implements Serializable
{
    public void setCreateTime(int createTime)
    {
        mCreateTimestamp = createTime;
    }

    public int getCreateTime()
    {
        return mCreateTimestamp;
    }

    public boolean isExpired(int timeOutMs)
    {
        // A timeout of 0 means the object never expires. Otherwise it expires once the elapsed
        // time reaches the timeout, so an object created at 100 is expired at 150 with a timeout
        // of 50.
        if (timeOutMs == 0)
        {
            return false;
        }

        return (TimeUtil.currentTime() - mCreateTimestamp) >= timeOutMs;
    }

    protected static final long serialVersionUID = 1L;
    private int mCreateTimestamp = TimeUtil.currentTime();

}
