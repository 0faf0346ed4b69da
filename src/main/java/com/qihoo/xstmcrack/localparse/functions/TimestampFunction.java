package com.qihoo.xstmcrack.localparse.functions;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * 时间戳
 */
public class TimestampFunction extends JavaFunction
{
	private static final String functionName = "g";

	/**
	 * LuaParse registers this instance in Lua under the name jtimestamp.
	 */
	public TimestampFunction(LuaState luaState)
	{
		super(luaState);
	}

	@Override
	public int execute()
	{
		L.pushNumber(System.currentTimeMillis());
		return 1;
	}
}
