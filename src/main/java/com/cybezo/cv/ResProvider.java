package com.cybezo.cv;

/**
 * 提供资源
 */
public interface ResProvider {
    /**
     * 提供本框架中用到的资源标识符
     *
     * @param type 资源类型
     * @return resId 对应类型的资源id
     */
    int getResId(ResType type);
}
