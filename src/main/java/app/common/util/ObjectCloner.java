package app.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 使用序列化和反序列化的方式深拷贝对象<br>
 * 使用要求:要深拷贝的类实现了java.io.Serializable接口。
 */
public final class ObjectCloner {

    /**
     * Returns a clone(everything is duplicated:this is what makes it a deep
     * copy) of one object passed in, or null for null. Must implement {@link Serializable}
     * @param obj The object to be cloned
     * @return data The cloned object
     */
    public static <T extends Serializable> T deepCopy(T obj) {
        // A null object gives null back.
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            // 序列化后再反序列化得到副本
            bo = new ByteArrayOutputStream();
            // Every object reachable from obj must be Serializable or the write throws. Transient
            // fields come back with default values.
            oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            bi = new ByteArrayInputStream(bo.toByteArray());
            oi = new ObjectInputStream(bi);
            // The stream holds only obj, so the object read back has obj's class.
            return (T) oi.readObject();
        } catch (IOException e) {
            throw new RuntimeException("Clone Object failed in IO.", e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not found.", e);
        } finally {
            // The streams are closed whether the copy succeeds or fails.
            IoUtils.closeOutput(bo);
            IoUtils.closeOutput(oo);
            IoUtils.closeInput(bi);
            IoUtils.closeInput(oi);
        }
    }
}
