/*
 * Base activity for reader screens that applies a theme before each layout is inflated, can tint
 * the status bar, and then fills annotated view fields by reflection. setContentView routes
 * through setContentViewWithTheme, which runs its steps in a fixed order: theme, inflate,
 * status-bar work, then injection. It also caches one Toast per message or resource id, switches
 * full-screen window flags, and drops web-search launches.
 */
package com.privelin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.cloudisk.R;
import com.privelin.theme.ThemeFilter;
import com.privelin.theme.ThemeManager;
import com.privelin.util.StatusBarHelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class BookReaderBaseActivity extends AppCompatActivity {

	/**
	 * Keys are either Integer resource ids or String messages, so the two toast methods never
	 * share an entry; each key keeps one Toast that later calls show again.
	 */
	protected HashMap<Object, Toast> toasts = new HashMap<Object, Toast>();
	private boolean translucentStatus = false;
	private int themeResId = R.style.main_theme;

	@Override
	public void setContentView(int resId) {
		// Passes the stored defaults, translucentStatus and themeResId, so every layout set the
		// ordinary way still goes through theming and view injection.
		setContentViewWithTheme(resId, translucentStatus, themeResId);
	}

	public void setContentViewWithTheme(int layoutResID, boolean translucent, int themeResId) {
		// Activities implementing ThemeFilter get the current ThemeManager theme only when
		// matches() accepts it, and the themeResId argument is ignored for them; any exception
		// leaves the activity's existing theme in place.
		if (this instanceof ThemeFilter) {
			try {
				ThemeManager tm = createThemeManager();
				ThemeManager.Theme t = tm.getCurrentTheme();
				if (((ThemeFilter) this).matches(t)) {
					setTheme(tm.getThemeStyle(t));
				}
			} catch (Exception e) {
			}
		} else {
			setTheme(themeResId);
		}
		// The theme is set before inflation so the inflated views resolve its attributes.
		super.setContentView(layoutResID);

        if(translucent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            //for contentview
            View decorView = getWindow().getDecorView();
            if(decorView != null && decorView instanceof ViewGroup){
                ViewGroup contentView = (ViewGroup) decorView;
                try{
                    // Assumes the decor view's first child is a LinearLayout whose second child is
                    // a FrameLayout holding the action bar; any other tree throws, the exception
                    // is ignored, and fitsSystemWindows stays unset.
                    LinearLayout linerLayout = (LinearLayout) contentView.getChildAt(0);
                    FrameLayout actionbarFrameLayout = (FrameLayout) linerLayout.getChildAt(1);

                    View actionbarView = actionbarFrameLayout.getChildAt(0);
                    actionbarView.setFitsSystemWindows(true);
                }
                catch (Exception e){}
            }

            //window
            try {
                final TypedValue tv = new TypedValue();
                // Looks up main_color in the active theme and passes the resolved resource id, not
                // a colour value, to the helper.
                BookReaderBaseActivity.this.getTheme().resolveAttribute(R.attr.main_color, tv, true);
                StatusBarHelper.applyColor(BookReaderBaseActivity.this, tv.resourceId);
            }
            catch (Exception e){}
        }

		// Runs last because findViewById can only find views once the layout is inflated.
		injectViews();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface ViewInject {
		int viewId() default -1;
	}

	/**
	 * Only fields declared on the concrete class are scanned, not those inherited from
	 * superclasses. A viewId of 0 or below, including the default -1, is skipped; an id absent
	 * from the layout writes null into the field, and a type mismatch is printed and skipped.
	 */
	public void injectViews() {
		for (Field field : getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(ViewInject.class)) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				int viewId = viewInject.viewId();
				if (viewId > 0) {
					field.setAccessible(true);
					Object viewObject = null;
					try {
						viewObject = this.findViewById(viewId);
						field.set(this, viewObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void showToastRes(int resId) {
		Toast toast = toasts.get(resId);
		if (toast == null) {
			toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
			toasts.put(resId, toast);
		}
		toast.show();
	}

	public void showToast(String msg) {
		Toast toast = toasts.get(msg);
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toasts.put(msg, toast);
		}
		toast.show();
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN on the window attributes together with FLAG_LAYOUT_NO_LIMITS,
	 * so both flags always change as a pair.
	 */
	public void setFullScreen(boolean full) {
		if (!full) {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Subclasses can override this to supply a different ThemeManager for the ThemeFilter branch.
	 */
	protected ThemeManager createThemeManager() {
		return new ThemeManager();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Web-search intents are dropped: no activity starts and no result is delivered for
		// requestCode.
		if (intent != null && Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
			return;
		}
		super.startActivityForResult(intent, requestCode, options);
	}
}
