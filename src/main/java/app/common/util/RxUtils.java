package app.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Small RxJava helpers: schedulers, error actions that only log, and mapping functions.
 */
public final class RxUtils {

    private static final String TAG = "RxUtils";

    private RxUtils() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler backgroundScheduler() {
        return Schedulers.io();
    }

    /**
     * An onError action that logs the error and does nothing else.
     */
    public static Action1<Throwable> errorAction() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.w(TAG, "unhandled error", throwable);
            }
        };
    }

    public static Action1<Throwable> defaultErrorAction() {
        return errorAction();
    }

    public static Action1<Throwable> defaultErrorHandler() {
        return errorAction();
    }

    /**
     * The node's "name" field, which holds its path.
     */
    public static <T extends NodeModel> Func1<T, String> nodeToName() {
        return new Func1<T, String>() {
            @Override
            public String call(T node) {
                return node.filePath;
            }
        };
    }

    /**
     * Joins the strings with the separator, e.g. "a" and "b" with "|" give "a|b".
     */
    public static Func1<List<String>, String> joinWith(final String separator) {
        return new Func1<List<String>, String>() {
            @Override
            public String call(List<String> parts) {
                return TextUtils.join(separator, parts);
            }
        };
    }

    /**
     * Lets through only non-null, non-empty strings.
     */
    public static Func1<String, Boolean> nonEmpty() {
        return new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return !TextUtils.isEmpty(s);
            }
        };
    }

    /**
     * Emits the items of a list one by one.
     */
    public static <T> Func1<List<T>, Observable<T>> fromList() {
        return new Func1<List<T>, Observable<T>>() {
            @Override
            public Observable<T> call(List<T> list) {
                return Observable.from(list);
            }
        };
    }
}
