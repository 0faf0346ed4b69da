/*
 * Turns a sort type from SortDialog into a pair made of a field name and a boolean flag.
 */
package app.filelist.sort;

import androidx.core.util.Pair;

import app.manager.GlobalManager;

public class SortOptionMapper {
    public SortOptionMapper() {
        GlobalManager.getSession();
    }

    public Pair<String, Boolean> getSortOption(int sortType) {
        String field = "fsize";
        boolean dir = true;
        // Each arrow-down type in SortDialog (1, 4, 6) maps to true and each arrow-up type to
        // false; type 2 and unknown types fall to the default and give name with false.
        switch (sortType) {
            case 1:
                field = "name";
                break;
            case 3:
                field = "fmtime";
                dir = false;
                break;
            case 4:
                field = "fmtime";
                break;
            case 5:
                dir = false;
                break;
            case 6:
                break;
            default:
                field = "name";
                dir = false;
                break;
        }
        return new Pair<>(field, dir);
    }
}
