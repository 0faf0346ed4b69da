package com.qihoo.xstmcrack.localparse.functions;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * Added to Lua's package loaders; basePath is the luaPath from LuaParse.
 */
public class ModuleLoader extends JavaFunction
{
	private String basePath;
	private String functionName = "ModuleLoader";

	public ModuleLoader(LuaState L, String basePath)
	{
		super(L);
		this.basePath = basePath;
	}
}
