/*
 * Maps login-type keys to LoginType classes and builds a fresh instance by reflection on each
 * createLoginType call. The shared instance fills the map with six defaults in its constructor.
 * After that, register and registerIfAbsent add or replace entries.
 */
package login.type;

import java.util.HashMap;
import java.util.Map;

public class LoginTypeRegistry {
    // 单例实例化
    public static class InstanceHolder {
        /**
         * Built by the JVM on first access to InstanceHolder, which getInstance triggers.
         */
        public static final LoginTypeRegistry instance = new LoginTypeRegistry();
    }

    public static LoginTypeRegistry getInstance() {
        return InstanceHolder.instance;
    }

    // 登录类型Class映射
    public Map<String, Class<? extends LoginType>> loginTypes;

    // 构造函数
    public LoginTypeRegistry() {
        registerDefaults();
    }

    /**
     * 注册新的登录类型
     */
    public void register(String type, Class<? extends LoginType> clazz) {
        // Replaces any class already stored under this key, defaults included.
        loginTypes.put(type, clazz);
    }

    /**
     * 如果类型不存在，则注册新的登录类型
     */
    public void registerIfAbsent(String type, Class<? extends LoginType> clazz) {
        // A key mapped to null still counts as registered here, because isRegistered uses
        // containsKey.
        if (!isRegistered(type)) {
            register(type, clazz);
        }
    }

    /**
     * 创建登录类型实例
     */
    public LoginType createLoginType(String type) {
        try {
            Class<? extends LoginType> clazz = loginTypes.get(type);
            if (clazz == null) return null;
            // Needs an accessible no-arg constructor. An unknown key or any exception, such as a
            // throwing constructor, yields null. Keys are case-sensitive, so "sms" misses "SMS".
            return clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 注册所有默认类型
     */
    public final void registerDefaults() {
        if (loginTypes == null) {
            loginTypes = new HashMap<>();
        }

        // 注册默认登录类型
        loginTypes.put("SMS", SmsLoginType.class);
        loginTypes.put("qq", QqLoginType.class);
        loginTypes.put("Sina", SinaLoginType.class);
        loginTypes.put("weixin", WeixinLoginType.class);
        loginTypes.put("PhonePwd", PhonePwdLoginType.class);
        loginTypes.put("default_360", Default360LoginType.class);
    }

    /**
     * 检查类型是否已注册
     */
    public final boolean isRegistered(String type) {
        return loginTypes != null && loginTypes.containsKey(type);
    }
}
