package xstm.local;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地解密结果。
 * 
 */
public class XstmInfo
{
  /**
   * 是否错误，如果为0就没错，是除0以外的数字(非false)就代表错误，通常解析为false的数字都有错误意义。<br>
   * 1: 代表返回字符串为网页，解析出错导致。<br>
   * 2: 解析出错。<br>
   */
  public int errorCode;

  /**
   * 配置信息。<br>
   * 返回原始xstm配置。
   */
  public String xstm;

  /**
   * ref.
   */
  public String refUrl;

  /**
   * currqua中当前清晰度对应的值。
   */
  public String quality;

  /**
   * Holds the currqua key, while quality holds its value. For {"currqua":{"high":"u"}},
   * currentQuality is "high" and quality is "u".
   */
  public String currentQuality;

  /**
   * 解析到的vid。
   */
  public String vid;

  /**
   * 默认为解析出错(2)。
   */
  public XstmInfo()
  {
    // Defaults to an error, so any path that does not finish parsing reports 2.
    errorCode = 2;
  }

  public static XstmInfo fromString(String str)
  {
    XstmInfo info = new XstmInfo();
    if(TextUtils.isEmpty(str))
    {
      return info;
    }

    // Lower-casing with a fixed locale makes the check case-insensitive regardless of the device
    // locale.
    if(str.toLowerCase(Locale.CHINA).contains("<html>"))
    {
      info.errorCode = 1;
    }
    else
    {
      try
      {
        XstmInfo.parseInfo(info,str);
        // Set to 0 only after parseInfo returns without throwing.
        info.errorCode = 0;
      }
      catch(JSONException e)
      {
        info.errorCode = 2;
      }
    }
    return info;
  }

  /**
   * 处理返回的字符串。
   * 
   * @param info
   *          see {@link #XstmInfo()}.
   * @param source
   *          返回的原字符串。
   * @throws JSONException
   *           json解析出错。
   * @throws IllegalArgumentException
   *           有参数为null或空字符串则抛出此异常。
   */
  public static XstmInfo parseInfo(XstmInfo info,String source) throws JSONException
  {
    if(TextUtils.isEmpty(source) || null == info)
    {
      throw new IllegalArgumentException();
    }
    JSONObject json = new JSONObject(source);
    // 保存获取到的xstm配置
    info.xstm = source;
    // A non-empty letvVID sets only vid; refUrl and quality stay null.
    String vid = json.optString("letvVID");
    if(!TextUtils.isEmpty(vid))
    {
      info.vid = json.optString("letvVID");
    }
    else
    {
      info.refUrl = json.optString("ref");
      JSONObject qualityObj = json.optJSONObject("currqua");
      if(null != qualityObj && qualityObj.length() > 0)
      {
        info.currentQuality = String.valueOf(qualityObj.keys().next());
        info.quality = qualityObj.optString(info.currentQuality);
      }
    }
    return info;
  }

  @Override
  public String toString()
  {
    return "XstmInfo [errorCode=" + errorCode + ", xstm=" + xstm + ", refUrl=" + refUrl + ", quality=" + quality
        + ", currentQuality=" + currentQuality + ", vid=" + vid + "]";
  }
}
