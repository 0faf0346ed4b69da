/*
 * Enumerates three document categories, each with a fixed integer code; all() returns them in
 * declaration order in a new array on every call.
 */
package app.file.create;

public enum  FileCategory{
    Doc(1),
    Xls(2),
    PPt(3);

    public final int value;

    FileCategory(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static final FileCategory[] all(){
        return new FileCategory[]{Doc,Xls, PPt};
    }
}
