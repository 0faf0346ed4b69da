package com.qihoo.xstmcrack.localparse.functions;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * md5加密
 */
public class Md5Function extends JavaFunction
{
	private static final String functionName = "e";

	/**
	 * LuaParse registers this instance in Lua under the name jmd5.
	 */
	public Md5Function(LuaState luaState)
	{
		super(luaState);
	}
}
