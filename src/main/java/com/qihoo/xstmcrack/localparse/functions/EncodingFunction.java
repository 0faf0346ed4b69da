package com.qihoo.xstmcrack.localparse.functions;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * 编码转化，格式转换
 */
public class EncodingFunction extends JavaFunction
{

	private static final String functionName = "a";

	/**
	 * LuaParse registers this instance in Lua under the name jconvEncoding.
	 */
	public EncodingFunction(LuaState luaState)
	{
		super(luaState);
	}
}
