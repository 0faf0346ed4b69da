package xstm.local;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.xstmcrack.localparse.LuaParse;

import app.lualib.BaseLuaLibManager;
import app.lualib.RobotLuaLibManager;
import app.lualib.SiteLuaLibManager;
import app.util2.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocalParser.
 *
 */
public class LocalCrack
{
  /**
   * {@link LuaParse}.
   */
  public LuaParse luaParser;

  /**
   * Android context.
   */
  public Context context;

  /**
   * 优先级顺序改变的配置。
   */
  public ParseMode mode;

  /**
   * xstm配置。
   */
  public String configJson;

  /**
   * 加密原版的地址，<b>Referer</b>.
   */
  public String refUrl;

  /**
   * 站点标识。
   */
  public String site;

  /**
   * Default used until parseQulity runs, and again whenever currqua is absent or empty.
   */
  public String quality = "normal";

  /**
   * 优先级顺序。
   */
  public ArrayList<String> priority;

  /**
   * format of the video.<br>
   * flv or m3u8.
   */
  public String format = "flv";

  /**
   * Lua base library url。
   */
  public String baseLibUrl;

  /**
   * Lua base library url MD5 check.
   */
  public String baseLibMd5;

  /**
   * {@link LocalCrack}
   * 
   * @param context
   *          Android context.
   * @param xstm
   *          xstm json str
   * @param mode
   *          {@link ParseMode}
   * @throws IllegalArgumentException
   *           有参数不合法则抛出运行时异常。
   */
  public LocalCrack(Context context, String xstm, ParseMode mode)
  {
    // Mode is not checked; a null mode makes parsePriority read dcontrol.
    if(TextUtils.isEmpty(xstm) || null == context)
    {
      throw new IllegalArgumentException();
    }
    this.configJson = xstm;
    // The application context is kept so this object does not hold a shorter-lived context.
    this.context = context.getApplicationContext();
    this.mode = mode;
  }

  /**
   * 解析xstm，初始化lua调用参数等。
   */
  public final boolean analysisXstmInfo(String xstmStr)
  {
    JSONObject xstmJson;
    try
    {
      xstmJson = new JSONObject(xstmStr); // 整个返回值可转化为JSON对象
      
      // parse ref url
      boolean result = parseUrl(xstmJson);
      // Ref and site are required and stop the analysis; quality and format only fall back to
      // defaults. Fields set before a failure keep their new values.
      if(!result)
      {
        Logger2.warn(TAG,"initConfig","parseUrl return false, will return.");
        return result;
      }
      
      parseQulity(xstmJson);
      parseFormat(xstmJson);

      // parse site
      result = parseSite(xstmJson);
      if(!result)
      {
        Logger2.warn(TAG,"initConfig","parseSite return false, will return.");
        return result;
      }

      // parse LP
      result = parseLP(xstmJson);
      if(!result)
      {
        Logger2.warn(TAG,"initConfig","parseLP return false, will return.");
      }
      return result;
    }
    catch(JSONException e)
    {
      // Malformed JSON returns false, the same as a missing required key.
      Logger2.errorWithException("LocalCrack","localCrack",e);
    }
    return false;
  }

  /**
   * 本地解密。
   * 
   * @return {@link XstmInfo}或null。
   */
  public final XstmInfo parseLocal()
  {
    Logger2.debug(TAG,"loacalParse","begin.....");
    XstmInfo ect = null;
    // Load site script
    if(loadSiteLib())
    {
      // The Lua parser is created lazily and shared by robot and local parsing.
      if(null == luaParser)
      {
        generateLuaParse();
      }
      String result = luaParser.localParse(site,refUrl,quality,format);
      Logger2.debug(TAG,"loacalParse","result =" + result);
      // A null, empty or "false" script result gives a default XstmInfo with errorCode 2. Null is
      // returned only when the site library fails to load.
      ect = isEnabled(result) ? XstmInfo.fromString(result) : new XstmInfo();
    }
    else
    {
      Logger2.debug(TAG,"loacalParse","load siteLib fail");
    }
    Logger2.debug(TAG,"loacalParse","end.....");
    return ect;
  }

  public final void generateLuaParse()
  {
    Logger2.debug(TAG,"generateLuaParse","begin.....");
    // Both paths are under the app files directory; the entry script android.lua is inside the
    // script directory passed with it.
    String local_luaPath = context.getFilesDir().getAbsolutePath() + "/script/android.lua";
    String localScriptPath = context.getFilesDir().getAbsolutePath() + "/script/";
    luaParser = LuaParse.create(local_luaPath,localScriptPath,context);
    Logger2.debug(TAG,"generateLuaParse","end.....");
  }

  /**
   * 加载Lua Lib.
   * 
   * @return 是否加载成功，失败代表无法进行本地解析。
   */
  public final boolean loadBaseLib()
  {
    Logger2.debug(TAG,"loadCommonLib","begin.....");

    // baseLibUrl and baseLibMd5 come from parseCommonLib, so this must run after analysisXstmInfo
    // succeeded.
    BaseLuaLibManager mgr = new BaseLuaLibManager(context,baseLibUrl,baseLibMd5);
    boolean result = mgr.loadLib();

    if(!result)
    {
      Logger2.debug(TAG,"loadCommonLib","Base Lua Lib load fail.");
    }
    Logger2.debug(TAG,"loadCommonLib","end.....");
    return result;
  }

  public final boolean loadRobotLib()
  {
    Logger2.debug(TAG,"loadRobotLib","begin.....");
    RobotLuaLibManager mgr = new RobotLuaLibManager(context,robotLibUrl,robotLibMd5);

    boolean result = mgr.loadLib();

    if(!result)
    {
      Logger2.debug(TAG,"loadRobotLib","robot Lua Lib load fail.");
    }
    Logger2.debug(TAG,"loadRobotLib","end.....");
    return result;
  }

  public final boolean loadSiteLib()
  {
    Logger2.debug(TAG,"loadSiteLib","begin.....");
    // Uses site, localLibUrl and localLibMd5, all of which are filled by analysisXstmInfo.
    SiteLuaLibManager mgr = new SiteLuaLibManager(context,localLibUrl,localLibMd5,site);

    boolean result = mgr.loadLib();

    if(!result)
    {
      Logger2.debug(TAG,"loadSiteLib","site Lua Lib load fail.");
    }
    Logger2.debug(TAG,"loadSiteLib","end.....");
    return result;
  }

  /**
   * 本地解密。
   */
  public XstmInfo crack()
  {
    Logger2.debug(TAG,"localCrack","begin.....");
    // Starts as errorCode 2. It is returned when the config is empty, when analysis fails, or when
    // an exception escapes.
    XstmInfo errorCode = new XstmInfo();
    Logger2.debug(TAG,"localCrack","xstm = " + configJson);
    if(TextUtils.isEmpty(configJson))
    {
      Logger2.debug(TAG,"localCrack","xstm is null, will return.");
      return errorCode;
    }

    try
    {

      boolean result = analysisXstmInfo(configJson);

      if(result)
      {
        // May be null when the base library fails to load or when no priority entry yields a
        // result.
        errorCode = parse();
      }
      else
      {
        Logger2.debug(TAG,"localCrack","init config param fail, will jump parse!");
      }
    }
    catch(Exception e)
    {
      // Also catches runtime exceptions.
      Logger2.errorWithException("LocalCrack","localCrack",e);
    }

    Logger2.debug(TAG,"localCrack","end.....");
    return errorCode;
  }

  /**
   * parse.中心调度。
   */
  public final XstmInfo parse()
  {
    Logger2.debug(TAG,"parse","begin.....");

    // Load LUA LIB
    boolean result = loadBaseLib();

    // Null here rather than an XstmInfo, so callers of crack must handle both.
    if(!result)
    {
      Logger2.debug(TAG,"parse","Lua Lib load fail.");
      return null;
    }

    XstmInfo what = null;
    // Entries are tried in order until one yields errorCode 0; otherwise the result of the last
    // attempt is returned. For example, with ["robot","local"], a failing robot falls through to
    // local. An empty list returns null.
    for(String currPriority : priority)
    {
      if("robot".equals(currPriority))
      {
        Logger2.debug(TAG,"parse","robot...");
        what = parseRobot();
        if(null != what && 0 == what.errorCode)
        {
          break;
        }
      }
      else if("local".equals(currPriority))
      {
        Logger2.debug(TAG,"parse","local...");
        what = parseLocal();
        if(null != what && 0 == what.errorCode)
        {
          break;
        }
      }
      else
      {
        Logger2.debug(TAG,"parse","xstm...");
        // Any other entry ends the loop and keeps the result of earlier entries, or null if it
        // comes first.
        break;
      }
    }

    Logger2.debug(TAG,"parse","end.....");
    return what;
  }

  /**
   * parse common lib url and md5.
   */
  public boolean parseCommonLib(JSONObject localParseConfig)
  {
    if(null == localParseConfig)
    {
      Logger2.error(TAG,"parseCommonLib","localParseConfig is null, will return.");
      return false;
    }
    // base
    boolean result = false;
    // A missing url or md5 becomes an empty string; only a missing lib object fails.
    JSONObject commonLibJson = localParseConfig.optJSONObject("lib");
    if(null != commonLibJson)
    {
      Logger2.debug(TAG,"parseCommonLib","parse lib");

      baseLibUrl = commonLibJson.optString("url");
      baseLibMd5 = commonLibJson.optString("md5");
      result = true;
    }
    else
    {
      Logger2.error(TAG,"parseCommonLib","baseLua is null");
    }
    return result;
  }

  /**
   * parse lp.
   * 
   * @param xstmJson
   *          xstm.
   */
  public final boolean parseLP(JSONObject xstmJson)
  {
    Logger2.debug(TAG,"parseLP","parse LP...");
    if(null == xstmJson)
    {
      Logger2.error(TAG,"parseLP","xstmJson is null, will return.");
      return false;
    }
    JSONObject localParseConfig = xstmJson.optJSONObject("LP");
    if(null == localParseConfig)
    {
      Logger2.error(TAG,"parseLP","LP is null, will return.");
      return false;
    }

    // parse priority
    boolean result = parsePriority(localParseConfig);
    if(!result)
    {
      Logger2.error(TAG,"parseLP","parsePriority fail, will return.");
      return result;
    }

    // base
    result = parseCommonLib(localParseConfig);
    if(!result)
    {
      Logger2.error(TAG,"parseLP","parseCommonLib fail, will return.");
      return result;
    }

    // robot
    result = parseRobotLibUrl(localParseConfig);
    if(!result)
    {
      Logger2.error(TAG,"parseLP","parseRobotLib fail, will return.");
      return result;
    }

    // site
    result = parseLocalLibUrl(localParseConfig);
    if(!result)
    {
      Logger2.error(TAG,"parseLP","parseLocalLib fail, will return.");
    }

    return result;
  }

  /**
   * parse local lib url and md5.
   */
  public boolean parseLocalLibUrl(JSONObject localParseConfig)
  {
    if(null == localParseConfig)
    {
      Logger2.error(TAG,"parseLocalLib","localParseConfig is null, will return.");
      return false;
    }
    // local
    boolean result = false;
    JSONObject localLibJson = localParseConfig.optJSONObject("local");
    if(null != localLibJson)
    {
      Logger2.debug(TAG,"parseLocalLib","parse local");
      localLibUrl = localLibJson.optString("url");
      localLibMd5 = localLibJson.optString("md5");
      result = true;
    }
    else
    {
      Logger2.error(TAG,"parseLocalLib","local is null");
    }
    return result;
  }

  /**
   * parse the format.
   * 
   * @param xstmJson
   *          {@link JSONObject}.
   */
  public void parseFormat(JSONObject xstmJson)
  {
    if(null == xstmJson)
    {
      Logger2.error(TAG,"parseQulity","xstmJson is null, will return.");
      return;
    }
    // A missing isM3U8 key reads as false, which gives flv.
    boolean isM3U8 = xstmJson.optBoolean("isM3U8");
    if(isM3U8)
    {
      format = "m3u8";
    }
    else
    {
      format = "flv";
    }
  }

  /**
   * 解析不同站点的优先级顺序。
   * 
   * @param localParseConfig
   *          网络对局部解密的配置
   * @return true成功，无priority配置或priority的type配置不对导致无法获取参数
   */
  public boolean parsePriority(JSONObject localParseConfig)
  {
    if(null == localParseConfig)
    {
      Logger2.error(TAG,"parsePriority","localParseConfig is null, will return.");
      return false;
    }

    JSONArray priorityConfig = null;
    // Only play reads control; download and a null mode read dcontrol.
    if(ParseMode.play == mode)
    {
      Logger2.debug(TAG,"parsePriority","get control from control");
      priorityConfig = localParseConfig.optJSONArray("control");
    }
    else
    {
      Logger2.debug(TAG,"parsePriority","get control from dcontrol");
      priorityConfig = localParseConfig.optJSONArray("dcontrol");
    }

    boolean result = false;
    if(null != priorityConfig)
    {
      Logger2.debug(TAG,"parsePriority","parse priorityConfig");
      // An empty array still succeeds and leaves priority empty, so parse returns null.
      priority = new ArrayList<String>(3);
      for(int i = 0; i < priorityConfig.length(); i++)
      {
        priority.add(priorityConfig.optString(i));
      }
      result = true;
    }
    else
    {
      Logger2.error(TAG,"parsePriority","priorityConfig is null");
    }
    return result;
  }

  /**
   * parse quality config.
   * 
   * @param xstmJson
   *          xstm.
   */
  public void parseQulity(JSONObject xstmJson)
  {
    if(null == xstmJson)
    {
      Logger2.error(TAG,"parseQuality","xstmJson is null, will return.");
      return;
    }

    JSONObject qualityJson = xstmJson.optJSONObject("currqua");
    if(null != qualityJson && qualityJson.length() > 0)
    {
      // Only the first key the iterator yields is used.
      quality = String.valueOf(qualityJson.keys().next());
    }
    else
    {
      quality = "normal";
      Logger2.warn(TAG,"parseQulity","xstmJson don't exist currqua key, use default quality. ");
    }
  }

  /**
   * parse robotLuaLib.
   */
  public boolean parseRobotLibUrl(JSONObject localParseConfig)
  {
    if(null == localParseConfig)
    {
      Logger2.error(TAG,"parseRobotLib","localParseConfig is null, will return.");
      return false;
    }
    // robot
    boolean result = false;
    JSONObject robotLibJson = localParseConfig.optJSONObject("robot");
    if(null != robotLibJson)
    {
      Logger2.debug(TAG,"parseRobotLib","parse robot");
      robotLibUrl = robotLibJson.optString("url");
      robotLibMd5 = robotLibJson.optString("md5");
      result = true;
    }
    else
    {
      Logger2.error(TAG,"parseRobotLib","robotLua is null");
    }
    return result;

  }

  /**
   * parse xstm site.
   */
  public boolean parseSite(JSONObject xstmJson)
  {
    if(null == xstmJson)
    {
      Logger2.error(TAG,"parseSite","xstmJson is null, will return.");
      return false;
    }

    // siteName
    site = xstmJson.optString("site");
    return !TextUtils.isEmpty(site);
  }

  /**
   * parse xstm url.
   */
  public boolean parseUrl(JSONObject xstmJson)
  {
    if(null == xstmJson)
    {
      Logger2.error(TAG,"parseUrl","xstmJson is null, will return.");
      return false;
    }
    // refurl
    refUrl = xstmJson.optString("ref");
    // A missing ref key yields an empty string, and so false.
    return !TextUtils.isEmpty(refUrl);
  }

  /**
   * robot解密。
   * 
   * @return {@link XstmInfo}或null。
   */
  public final XstmInfo parseRobot()
  {
    Logger2.debug(TAG,"robotParse","begin.....");
    XstmInfo ect = null;
    // loadRobotLib
    if(loadRobotLib())
    {
      // Same contract as parseLocal, but it loads the robot library and calls robotParse.
      if(null == luaParser)
      {
        generateLuaParse();
      }
      String result = luaParser.robotParse(site,refUrl,quality,format);
      Logger2.debug(TAG,"robotParse","result = " + result);
      ect = isEnabled(result) ? XstmInfo.fromString(result) : new XstmInfo();
    }
    else
    {
      Logger2.debug(TAG,"robotParse","load robotLib fail");
    }
    Logger2.debug(TAG,"robotParse","end.....");
    return ect;
  }

  /**
   * str is enabled.
   */
  public final boolean isEnabled(String str)
  {
    if(!TextUtils.isEmpty(str))
    {
      // Apart from null and empty, only the exact lowercase string "false" counts as disabled.
      if("false".equals(str))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  private static final String TAG = "LocalCrack";

  public String localLibUrl;
  public String localLibMd5;

  public String robotLibUrl;
  public String robotLibMd5;

  /**
   * Selects the priority array: play uses control and download uses dcontrol.
   */
  public enum ParseMode
  {
    play, download;
  }

}
