/*
 * Builds the full-text suggestion footer view by inflating its layout with no parent and attaching
 * the supplied click listener to the go_full_text_search button. As the initializer of a Kotlin
 * lazy, it runs once, on the first getValue.
 */
package app.search.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.cloudisk.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FullTextSuggestViewFactory extends Lambda<View> implements Function0<View> {
    final Context context;
    final View.OnClickListener onClickListener;

    FullTextSuggestViewFactory(Context context, View.OnClickListener onClickListener) {
        super(0);
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public final View invoke() {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.layout_full_text_search_suggest, null);
        inflate.findViewById(R.id.go_full_text_search).setOnClickListener(this.onClickListener);
        return inflate;
    }
}
