/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 * The class and its methods are looked up once and kept in static fields. getProperty returns null
 * when the lookup or the call fails, and the error is only printed.
 */
package com.qihoo.cloudisk.support.netdiagnose;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    private static Class systemPropertiesClass;

    private static Method getMethod;
    private static Method getIntMethod;

    private static void init(){
        try{
            if(systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                getMethod.setAccessible(true);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
                getIntMethod.setAccessible(true);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    public static String getProperty(String key){
        String result = null;
        init();
        try{
            // Because get is static, reflection ignores the receiver argument. If init failed,
            // getMethod is null, and the resulting exception is caught here.
            result = (String) getMethod.invoke(systemPropertiesClass, key);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return result;
    }
}
