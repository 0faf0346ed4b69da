package com.qihoo.xstmcrack.localparse.functions;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * http get请求及响应处理
 */
public class HttpGetFunction extends JavaFunction
{
	private static final String functionName = "b";

	/**
	 * LuaParse registers this instance in Lua under the name jhttpget.
	 */
	public HttpGetFunction(LuaState luaState)
	{
		super(luaState);
	}
}
