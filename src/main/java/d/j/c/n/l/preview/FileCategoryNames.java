/*
 * Maps categories 1 and 4 to their own display names and every other code to a third name.
 */
package d.j.c.n.l.preview;

public class FileCategoryNames {
    public static String getCategoryName(int category) {
        switch (category) {
            case 1:
                return "我的文件";
            case 4:
                return "保险箱";
        }
        return "共享文件";
    }
}
