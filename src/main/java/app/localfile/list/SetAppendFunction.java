package app.localfile.list;

import java.util.List;
import java.util.TreeSet;

import rx.functions.Func2;

// Adds every element of the list to the set and returns the same set.
public final class SetAppendFunction implements Func2 {
    public static final SetAppendFunction INSTANCE = new SetAppendFunction();

    /**
     * The first argument must be a TreeSet and the second a List. The same set instance is
     * returned, so repeated calls build up one set.
     */
    @Override
    public final Object call(Object target, Object list) {
        TreeSet set = (TreeSet) target;
        set.addAll((List) list);
        return set;
    }

}
