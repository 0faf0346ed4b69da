package com.qihoo.xstmcrack.localparse.functions;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * lua日志打印
 */
public class LogFunction extends JavaFunction
{

	/**
	 * LuaParse registers this instance in Lua under the name jlog.
	 */
	public LogFunction(LuaState luaState)
	{
		super(luaState);
	}
}
