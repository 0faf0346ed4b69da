/*
 * Base reader screen that hosts a swappable page view in pageContainer and wires it to a
 * ReaderController and a toolbar popup supplied by subclasses. onCreate runs loadBook and then
 * initialize. initialize applies the background colour, brightness and fullscreen, builds the page
 * view, and only then creates the controller and toolbar. Settings are read from the ReadSettings
 * singleton on each call. updatePageView picks PageView2, VerticalReaderView or PageView from the
 * animation setting and registers this activity as its listener and controller. Key, page-change
 * and resume events restart a screen-off timer, and the volume keys turn pages when that setting
 * is on.
 */
package com.privelin.reader;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.App;
import com.privelin.BookReaderBaseActivity;

import app.reader.Popup;
import app.reader.ReadSettings;
import app.reader.ReaderController;
import app.reader.ReaderView;
import app.reader.state.PageReader;
import app.reader.state.PageView;
import app.reader.state.PageView2;
import app.reader.state.VerticalReaderView;
import app.reader.source.SourceManager;
import app.source.SourceListener;
import app.util.BrightnessUtil;
import app.util.ScreenOffTimer;
import app.common.util.ScreenUtil;
import com.calladex.log.Logger2;

public abstract class BookBaseContentActivity extends
		BookReaderBaseActivity implements
		PageReader.PageController, PageReader.OnPageChangedListener,
		PageReader.MenuRequestListener, ReaderView, SourceListener
{
	public static final String TAG = BookBaseContentActivity.class
			.getSimpleName();
	public ScreenOffTimer screenOffTimer;
	/**
	 * Created together with the activity instance, so getSourceManager never returns null.
	 */
	public SourceManager sourceManager = new SourceManager();
	public ImageView overlayImage = null;
	public FrameLayout pageContainer;
	public NavigationAction navigationAction;
	/**
	 * Holds one of three PageReader implementations, and each is also cast to View. updatePageView
	 * replaces it when the animation setting calls for another class.
	 */
	public PageReader pageView;
	public Popup toolBar;
	public DisplayMetrics displayMetrics;
	public ReaderController readerController = null;
	public ViewGroup rootView;
	public TextView hintText;
	public TextView messageText;
	public View hintView;
	public View messageView;

	/**
	 * Called in initialize and again in onSourceChanged, each time replacing toolBar. initialize
	 * calls setAnimation on the result without a null check.
	 */
	public abstract Popup createToolBar();

	/**
	 * Called once per initialize, and setView is called on its result directly, so it must not
	 * return null.
	 */
	public abstract ReaderController createReaderController();

	/**
	 * Runs in onCreate before initialize, so readerController and toolBar do not exist yet. It
	 * runs again in onSourceChanged.
	 */
	public abstract void loadBook();

	@Override
	public ReaderController getController()
	{
		return readerController;
	}

	public void applyFullScreenState()
	{
		if (ReadSettings.getInstance().isFullscreen())
		{
			enterFullScreen();
		} else
		{
			exitFullScreen();
		}
	}

	public void showMessageView()
	{
		if (messageView != null)
		{
			messageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the message view visible, then hands the string to setTitle, which writes it only if
	 * messageText exists.
	 */
	public void showMessageResource(int resourceId)
	{
		if (messageView != null)
		{
			messageView.setVisibility(View.VISIBLE);
		}
		setTitle(getString(resourceId));
	}

	/**
	 * Tablets follow the sensor, held to portrait or landscape while rotation lock is on. Other
	 * devices get a fixed orientation from the portrait setting. Example: a phone with isPortrait
	 * false is pinned to SCREEN_ORIENTATION_LANDSCAPE whatever the rotation lock is.
	 */
	public void applyOrientation()
	{
		ReadSettings setting = ReadSettings.getInstance();
		if (ScreenUtil.isTablet())
		{
			if (setting.isRotationLock())
			{
				if (setting.isPortrait())
				{
					setRequestedOrientation(ActivityInfo
							.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else
				{
					setRequestedOrientation(ActivityInfo
							.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			} else
			{
				setRequestedOrientation(ActivityInfo
						.SCREEN_ORIENTATION_SENSOR);
			}
			// Returns here so the phone rules below never override the tablet choice.
			return;
		}
		if (setting.isPortrait())
		{
			setRequestedOrientation(ActivityInfo
					.SCREEN_ORIENTATION_PORTRAIT);
		} else
		{
			setRequestedOrientation(ActivityInfo
					.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Returns false without acting while the controller or its chapter list is missing. Menu shows
	 * the toolbar and returns true. EXIT_CONTENT finishes the activity but still returns false.
	 */
	@Override
	public boolean onMenuRequest(PageReader.MenuRequestListener.MenuItem type)
	{
		Logger2.info("BCA", "onClick type:" + type);
		if (isControllerMissing())
		{
			return false;
		}
		if (type == PageReader.MenuRequestListener.MenuItem.Menu)
		{
			if (toolBar != null)
			{
				toolBar.show();
			}
			return true;
		} else if (type == PageReader.MenuRequestListener.MenuItem.EXIT_CONTENT)
		{
			finish();
		}

		return false;
	}

	/**
	 * Dismisses a showing toolbar before loadBook and createToolBar replace it, so the old popup
	 * does not stay on screen. It then forces a page view rebuild and reapplies fullscreen.
	 */
	public boolean onSourceChanged(final SourceManager.ReadSource source)
	{
		if (toolBar != null && toolBar.isShowing())
		{
			toolBar.dismiss2();
		}
		loadBook();
		toolBar = createToolBar();
		updatePageView(true);
		applyFullScreenState();
		return true;
	}

	@Override
	public void refresh()
	{
		updatePageView(true);
	}

	/**
	 * Sends titles to messageText and not to the window title, and does nothing when messageText
	 * is null.
	 */
	@Override
	public void setTitle(String parameter)
	{
		if (messageText != null)
		{
			messageText.setText(parameter);
			showMessageView();
		}
	}

	// Restarts the screen-off timer with the configured minutes, or cancels it
	@Override
	public void toggleMenu()
	{
		int screenOffMinutes = ReadSettings.getInstance()
				.getScreenOffMinutes();
		if (screenOffMinutes > 0)
		{
			// Minutes convert to milliseconds through a long multiply; for example, 5 minutes
			// gives 300000 ms.
			screenOffTimer.start(screenOffMinutes * 60000L);
		} else
		{
			screenOffTimer.cancel();
		}
	}

	/**
	 * Undoes enterFullScreen step by step: it restores visible system UI on Honeycomb and later
	 * and clears the translucent status bar on KitKat and later.
	 */
	public void exitFullScreen()
	{
		setFullScreen(false);
		if (rootView != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
					.HONEYCOMB)
			{
				rootView.setSystemUiVisibility(View
						.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().clearFlags(WindowManager.LayoutParams
					.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Final so subclasses keep this order. It refreshes displayMetrics, re-lays out a vertical
	 * view, and saves the current orientation as the portrait setting that applyOrientation reads
	 * later.
	 */
	@Override
	public final void onConfigurationChanged(
			Configuration newConfig)
	{
		Logger2.debug(TAG, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		displayMetrics = getResources().getDisplayMetrics();
		if (pageView instanceof VerticalReaderView)
		{
			((VerticalReaderView) pageView).relayout2();
		}
		ReadSettings.getInstance().setPortrait(ScreenUtil
				.isPortrait());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// loadBook must run before initialize, and rootView and pageContainer must already be
		// assigned, since initialize dereferences both without checks.
		loadBook();
		initialize();
	}

	/**
	 * Dismisses the toolbar popup and unregisters the page view's battery receiver as the activity
	 * is torn down.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (toolBar != null)
		{
			toolBar.dismiss2();
		}
		if (pageView != null)
		{
			pageView.unregisterBatteryReceiver();
		}
	}

	/**
	 * Back removes an overlay if one is shown and otherwise finishes the activity. The volume keys
	 * turn pages only when isVolumeKeyPaging allows it. Any other key goes to the superclass, and
	 * handled keys return true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger2.debug(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (toolBar != null)
			{
				Logger2.info(TAG, "mToolBar.isShowing():"
						+ toolBar.isShowing());
			}
			if (overlayImage != null)
			{
				removeOverlay();
			} else
			{
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& isVolumeKeyPaging())
		{
			prevPage();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				&& isVolumeKeyPaging())
		{
			nextPage();
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// Volume keys are consumed while they are used for paging
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Every key release restarts the screen-off timer, whether or not the key is consumed.
		toggleMenu();
		if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode !=
				KeyEvent.KEYCODE_VOLUME_UP)
		{
			return super.onKeyUp(keyCode, event);
		} else if (!isVolumeKeyPaging())
		{
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// screenOffTimer is created in initialize, so this relies on onCreate having completed.
		screenOffTimer.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		toggleMenu();
		// Passing false still swaps the view class when paging is enabled, so a changed animation
		// setting takes effect on resume.
		updatePageView(false);
		applyOrientation();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		// Fullscreen flags are applied again whenever the window regains focus.
		if (hasFocus)
		{
			applyFullScreenState();
		}
	}

	@Override
	public void hideSettings()
	{
		if (pageView != null)
		{
			pageView.refresh();
		}
	}

	public void enterFullScreen()
	{
		setFullScreen(true);
		if (rootView != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
					.HONEYCOMB)
			{
				rootView.setSystemUiVisibility(View
						.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(WindowManager.LayoutParams
					.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Clears overlayImage after detaching it, because onKeyDown tests that field to decide whether
	 * Back closes the overlay or the activity.
	 */
	public void removeOverlay()
	{
		rootView.removeView(overlayImage);
		overlayImage = null;
	}

	public void hideMessage()
	{
		if (messageView != null)
		{
			messageView.setVisibility(View.GONE);
		}
	}

	public final void initialize()
	{
		// Night theme uses the fixed night background colour; otherwise the configured scheme's
		// colour is used.
		if (ReadSettings.getInstance().isNightTheme())
		{
			rootView.setBackgroundColor(ReadSettings.ColorScheme.NIGHT
					.backgroundColor);
		} else
		{
			rootView.setBackgroundColor(ReadSettings.getInstance()
					.getColorScheme().backgroundColor);
		}
		screenOffTimer = new ScreenOffTimer(App.getInstance(),
				getClass().getName());
		displayMetrics = getResources().getDisplayMetrics();
		updatePageView(true);
		if (ReadSettings.getInstance().isSystemBrightness())
		{
			BrightnessUtil.useSystemBrightness(this);
		} else
		{
			BrightnessUtil.setBrightness(this,
					ReadSettings.getInstance().getBrightness());
		}

		applyFullScreenState();

		// On the first call readerController is still null, so reload only runs when initialize is
		// called again with a controller in place. That controller is then replaced by a new one.
		if (readerController != null)
		{
			readerController.reload();
		}

		readerController = createReaderController();
		readerController.setView(this);
		toolBar = createToolBar();
		toolBar.setAnimation(this);
	}

	@Override
	public void setListener(NavigationAction paramNavigationAction)
	{
		navigationAction = paramNavigationAction;
	}

	/**
	 * With no page view yet, one is built from the animation setting. Otherwise a new view of the
	 * needed class is built from the old one when recreate is true or paging is allowed, and a
	 * view already of that class is kept. Example: Shangxia with a PageView in place gives new
	 * VerticalReaderView(this, pageView).
	 */
	public void updatePageView(boolean recreate)
	{
		ReadSettings.PageAnimation ani = ReadSettings.getInstance().getAnimation();
		if (pageView == null)
		{
			switch (ani)
			{
			case  None:
				pageView = new PageView2(this);
				break;
			case Shangxia:
				pageView = new VerticalReaderView(this);
				break;
			// Covers every animation value other than None and Shangxia.
			default:
				pageView = new PageView(this);
			}
		} else
		{
			if (recreate || !isPagingDisabled())
			{
				switch (ani)
				{
				case None:
					if (!(pageView instanceof PageView2))
					{
						pageView = new PageView2(this, pageView);
					}
					break;
				case Shangxia:
					if (!(pageView instanceof VerticalReaderView))
					{
						pageView = new VerticalReaderView(this,
								pageView);
					}
					break;
				default:
					if (!(pageView instanceof PageView))
					{
						pageView = new PageView(this, pageView);
					}
				}
			}
		}
		// Listeners are registered again on each call because pageView may now be a new instance.
		pageView.setMenuRequestListener(this);
		pageView.setOnPageChangedListener(this);
		pageView.setPageController(this);
		// A View can have only one parent, so the current parent is emptied of all its children
		// before pageContainer is cleared and given this view alone.
		if (((View) pageView).getParent() != null)
		{
			((ViewGroup) ((View) pageView).getParent())
					.removeAllViews();
		}
		pageContainer.removeAllViews();
		pageContainer.addView((View) pageView);
		pageView.refresh();
	}

	@Override
	public void onPageChanged(int cidx, int pidx)
	{
		toggleMenu();
		ReaderController controller = readerController;
		if (controller == null)
		{
			return;
		}
		// Seeks only when the reported chapter is the controller's current one; page changes
		// reported for any other chapter are ignored here.
		if (cidx == controller.getCurrentChapter())
		{
			readerController.seek(cidx, pidx);
		}
	}

	public final boolean isControllerMissing()
	{
		return (readerController == null)
				|| (readerController.getChapters() == null);
	}

	@Override
	public void onFontSizeLevelChanged(final int level)
	{
		ReadSettings.getInstance().setFontSizeLevel(level);
		// Saves the level before relayout so the page view reads the new size; pageView must
		// already exist.
		pageView.relayout();
	}


	/**
	 * Always false here. A subclass that returns true stops updatePageView from swapping views
	 * when recreate is false, and turns off volume-key paging once a page view exists.
	 */
	public boolean isPagingDisabled()
	{
		return false;
	}

	public boolean isVolumeKeyPaging()
	{
		// With a page view present, paging must not be disabled; with none, only the volume-key
		// setting decides.
		return (pageView == null || !isPagingDisabled())
				&& ReadSettings.getInstance().isVolumeKeyPaging();
	}

	public SourceManager getSourceManager()
	{
		return sourceManager;
	}

	@Override
	public boolean canChangeSource(SourceManager.ReadSource source)
	{
		return true;
	}

	/**
	 * Values arrive through setListener and are stored in navigationAction.
	 */
	public static enum NavigationAction
	{
		GO_TO_CHAPTER_LIST, GO_TO_ANOTHER_SOURCE, FIRST_LOAD, GO_TO_LAST_CHAPTER, GO_TO_NEXT_CHAPTER, GO_TO_LAST_PAGE, GO_TO_NEXT_PAGE, GO_TO_BOOKMARK
    }

}
