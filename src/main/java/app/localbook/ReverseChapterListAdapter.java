/*
 * Mirrors the chapter adapter, so row 0 shows the last chapter, while getItemId still returns the
 * original chapter index used for highlighting and selection.
 */
package app.localbook;

class ReverseChapterListAdapter extends ChapterBookmarkWindow.ChapterListAdapter {

    ChapterBookmarkWindow window;

    public ReverseChapterListAdapter(ChapterBookmarkWindow chapterBookmarkWindow) {
        chapterBookmarkWindow.super();
        window=chapterBookmarkWindow;
    }

    @Override
    public Object getItem(int position) {
        int count = getCount();
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= count) {
            return null;
        } else {
            return window.chapters.get(count - 1 - position);
        }
    }

    @Override
    public long getItemId(int position) {
        // With 5 chapters, row 0 maps to id 4 and row 4 to id 0.
        return getCount() - 1 - position;
    }
}
