/*
 * Chapter text model holding a title, a body and a source file path; getContent substitutes a
 * localized message when there is no body.
 */
package app.model;

import android.text.TextUtils;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

public class ChapterContent extends AbstractModel {

    private static final long serialVersionUID = 1748169913149860165L;
    public String content = "";
    public String title = "";
    public String filePath="";

    /**
     * @return String 章节内容
     */
    public String getContent() {
        // Null or empty content yields the error string; any other content is returned trimmed.
        if (TextUtils.isEmpty(content)) {
            return App.getInstance().getString(R.string.err_chapter_no_data);
        }
        return content.trim();
    }
}
