package app.common.util;

import com.qihoo.cloudisk.R;

/**
 * Title of a file category as the category screens name them (CategoryPopup opens 2 documents,
 * 3 music, 4 videos; images are category 1). Category 0 is all files (the search screen's plain
 * keyword search names it in its hint).
 */
public class CategoryUtils {

    /**
     * Returns -1 for a category without a title.
     */
    public static int getTitleRes(int category) {
        switch (category) {
            case 0:
                return R.string.category_title_all;
            case 1:
                return R.string.category_title_image;
            case 2:
                return R.string.category_title_doc;
            case 3:
                return R.string.category_title_music;
            case 4:
                return R.string.category_title_video;
            default:
                return -1;
        }
    }
}
