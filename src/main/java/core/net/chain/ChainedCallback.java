package core.net.chain;

import app.video.core.Callback;
import app.video.core.ErrorInfo;
import app.video.core.Guard;

import java.util.Map;

/**
 * Wraps a callback so that every status, error or result first releases the guard, then reaches
 * the delegate at most once.
 */
public class ChainedCallback implements Callback
  {
    public Guard guard;
    public Callback delegate;
    
    public ChainedCallback(Guard guard,Callback callback)
    {
      this.guard = guard;
      this.delegate = callback;
    }

    @Override
    public void onStatus(String requestID, int code)
    {
      release();
      if(null != delegate)
      {
        delegate.onStatus(requestID, code);
      }
      // Dropping the delegate means later callbacks still release the guard but forward nothing.
      delegate = null;
    }

    @Override
    public void onError(String requestID, int code, ErrorInfo error)
    {
      release();
      if(null != delegate)
      {
        delegate.onError(requestID, code, error);
      }
      delegate = null;
    }

    @Override
    public void onResult(String requestID, int code, Map<String, String> result)
    {
      release();
      if(null != delegate)
      {
        delegate.onResult(requestID, code, result);
      }
      delegate = null;
    }
    
    public final void release()
    {
      if(null != guard)
      {
        guard.release();
      }
    }
    
    
  }
