package com.qihoo.xstmcrack.localparse.functions;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * http post请求及响应处理
 */
public class HttpPostFunction extends JavaFunction
{

	private String functionName = HttpPostFunction.class.getSimpleName();

	/**
	 * LuaParse registers this instance in Lua under the name jhttppost.
	 */
	public HttpPostFunction(LuaState luaState)
	{
		super(luaState);
	}

}
