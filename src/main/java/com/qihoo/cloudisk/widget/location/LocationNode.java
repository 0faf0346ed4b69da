/*
 * Describes a location by file path and name with an attached data object, and remembers a list
 * position and offset so a view can return to the same place. A position of -1 means nothing is
 * saved.
 */
package com.qihoo.cloudisk.widget.location;

import java.io.Serializable;

public class LocationNode implements Serializable {
    public String filePath;
    public String name;
    public Object data;

    /**
     * Both start at -1. setCurrentPosition and resetPosition always change them together, and
     * neither takes part in equals or hashCode.
     */
    private int position = -1;
    private int offset = -1;

    public LocationNode(String filePath, String name, Object data) {
        this.filePath = filePath;
        this.name = name;
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (!(o instanceof LocationNode)) return false;

        LocationNode otherNode = (LocationNode) o;
        // Path and name compare by value, with two nulls counting as equal. Data compares by
        // reference, so nodes holding equal but distinct data objects differ.
        return stringEquals(otherNode.filePath, filePath) && stringEquals(otherNode.name, name) && otherNode.data == data;
    }

    @Override
    public int hashCode() {
        // Leaves data out; equal nodes share path and name, so they still hash alike.
        int result = filePath != null ? filePath.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    private static boolean stringEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public void setCurrentPosition(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }

    public void resetPosition() {
        position = -1;
        offset = -1;
    }

    public boolean canUseSaveLocation() {
        // 判断是否可以使用保存下来的当前路径列表位置
        return getPosition() != -1;
    }

}
