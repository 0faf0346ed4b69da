package app.novel.widget.swipe;

/** Fills the swipe menu of a list row when the row is swiped open. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
