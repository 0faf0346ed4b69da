/*
 * Hosts the PDF preview screen: it binds the layout's pager, title bar, bottom menu and page seek
 * bar, and implements PdfPreviewView so the presenter drives loading, progress, password, retry
 * and size-warning dialogs through it. Lifecycle callbacks forward to the presenter: start after
 * the view exists, stop on destroy, plus calls on pause and resume. Page state flows from the
 * pager to the presenter through onPageEnd, and to the seek bar and page hint through
 * onPageSelected. The title bar, bottom bar, seek bar container and page hint are shown or hidden
 * together by translation, and a posted runnable hides them after a delay. File actions such as
 * rename or move go through a FileActionDelegate created in onCreate, whose success callback
 * updates the title or closes the activity.
 */
package app.preview.pdf;

import android.animation.TimeInterpolator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.coedit.CoEditActivity;
import com.qihoo.cloudisk.function.preview.PreviewFileActivity;
import com.qihoo.cloudisk.function.preview.pdf.view.PreviewViewPager;
import com.qihoo.cloudisk.widget.TextWithDrawable;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.dialog.ToastUtils;
import app.file.ui.FileUtils2;
import app.fileaction.FileActionFactory;
import app.fileaction.handler.FileActionDelegate;
import app.file.dialog.FileInfoDialog;
import app.file.dialog.NodeOpsDialog;
import app.pdf.view.PdfViewer;
import app.common.util.Analytics;
import app.common.util.EventRouter;
import app.common.util.FileLauncher;
import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.DialogUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class PdfPreviewFragment extends Fragment implements PdfPreviewView, View.OnClickListener {
    /**
     * Set through setPresenter; onCreateView and the click handlers call
     * presenter.getCurrentFile() without a null check, so it must be assigned before the view is
     * created.
     */
    public PdfPreviewPresenter presenter;

    public PreviewViewPager pdfViewPager;
    public TitleBarLayout titleBar;
    public TextWithDrawable orientationButton;
    public View progressButton;
    public TextWithDrawable open3rdButton;
    public TextWithDrawable moreButton;
    public TextWithDrawable editButton;
    public View bottomBar;
    public View progressContainer;
    public ImageView progressImage;
    public TextView progressText;
    public TextView progressHint;

    public View seekBarContainer;
    public View seekBarNextButton;
    public View seekBarPrevButton;
    public TextView seekBarTracker;

    public SeekBar seekBar;

    /**
     * Created lazily on the first showPasswordDialog and reused afterwards, with its input cleared
     * on each show.
     */
    public PasswordDialog passwordDialog;

    /**
     * Shared by every control show and hide animation in animateTranslationY.
     */
    public final TimeInterpolator interpolator = new FastOutLinearInInterpolator();
    // 0 = portrait, 1 = landscape
    public int orientation = 0;

    /**
     * The three dialogs below are each built once on first use and then re-shown, so their buttons
     * keep the listeners from that first build.
     */
    public Dialog timeoutDialog;
    public Dialog retryDialog;
    public Dialog cellularWarningDialog;

    public TextView titleText;

    /**
     * Nothing in this class assigns it, so the null checks in loadFile and
     * setDownloadButtonEnabled decide whether those steps run.
     */
    public ViewGroup shareFolderRoot;

    /**
     * Created in onCreate; onActivityResult forwards results to it, and the more-menu dialog uses
     * it to run file actions.
     */
    public FileActionDelegate fileOperator;
    public int spaceType;

    /**
     * Hides the controls with animation. scheduleRefresh posts it on the root view; the isAlive
     * check stops it from touching views after the fragment has lost its view or activity.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAlive()) {
                setControlsVisible(false, true);
            }
        }
    };

    /**
     * Forwards every result to the file action delegate, which needs results from activities it
     * started, for example a folder picker for a move.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fileOperator.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setPresenter(PdfPreviewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSupportsDownload(boolean visible){
        titleBar.getRightButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Delegates to the pager; the presenter uses the boolean to decide whether the password was
     * accepted.
     */
    @Override
    public boolean authenticate(String password) {
        return pdfViewPager.authenticate(password);
    }

    /**
     * Reads the space type before building the delegate, because the factory needs it. When there
     * are no arguments, or the key is missing, spaceType stays 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null ) {
            spaceType = getArguments().getInt("extra.SPACE_TYPE");
        }
        fileOperator = FileActionFactory.createForFragment(this, spaceType);
        fileOperator.setListener(new FileActionDelegate.FileActionCallback() {
            @Override
            public void onStart(int actionId, List<NodeModel> list) {
            }

            @Override
            public void onSuccess(int actionId, List<NodeModel> list) {
                // On success of the actions whose stats events below are delete, move and the two
                // safe-box ones, the file is no longer where this screen shows it, so the activity
                // closes.
                if (actionId == 4 || actionId == 6 || actionId == 13 || actionId == 7) {
                    getActivity().finish();
                }

                // Rename keeps the parent directory and swaps only the name from the first
                // returned node, e.g. /docs/old.pdf renamed to new.pdf becomes /docs/new.pdf, then
                // the title is updated to match.
                if(actionId == 5 && list != null && !list.isEmpty()){
                    String title = list.get(0).getFileName();
                    File file = new File(presenter.getCurrentFile().filePath);
                    file = new File(file.getParent(), title);
                    presenter.getCurrentFile().filePath = file.getAbsolutePath();
                    titleBar.setTitle(title);
                }

                // Reports one stats event per known action id; any other id reports nothing.
                switch (actionId){
                    case 4:
                        EventRouter.Companion.report(EventRouter.StatsEvent.DeleteFileInPreview);
                        break;
                    case 5:
                        EventRouter.Companion.report(EventRouter.StatsEvent.RenameFileInPreview);
                        break;
                    case 7:
                        EventRouter.Companion.report(EventRouter.StatsEvent.FileToSafeBoxInPreview);
                        break;
                    case 6:
                        EventRouter.Companion.report(EventRouter.StatsEvent.MoveFileInPreview);
                        break;
                    case 13:
                        EventRouter.Companion.report(EventRouter.StatsEvent.FileFromSafeBoxInPreview);
                        break;
                }
            }

            @Override
            public void onFailure(int actionId, int errorCode, String errorMsg) {
            }

            @Override
            public void onCancel(int actionId) {
            }
        });
    }

    @Override
    public boolean isPageVisible() {
        return isResumed();
    }

    /**
     * Binds all views first, then wires the listeners, because setupListeners and the visibility
     * check below dereference these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_preview_pdf, container, false);
        pdfViewPager = (PreviewViewPager) root.findViewById(R.id.pdf_preview_view);
        titleBar = (TitleBarLayout) root.findViewById(R.id.pdf_preview_title_bar);
        orientationButton = (TextWithDrawable) root.findViewById(R.id.pdf_preview_menu_button_orientation);
        progressButton = root.findViewById(R.id.pdf_preview_menu_button_progress);
        open3rdButton = (TextWithDrawable) root.findViewById(R.id.pdf_preview_menu_button_open_3rd);
        moreButton =(TextWithDrawable) root.findViewById(R.id.pdf_preview_menu_more);
        editButton = (TextWithDrawable) root.findViewById(R.id.pdf_preview_menu_button_edit);
        seekBar = (SeekBar) root.findViewById(R.id.pdf_preview_seek_bar);
        bottomBar = root.findViewById(R.id.preview_pdf_bottom_bar);
        progressContainer = root.findViewById(R.id.pdf_preview_progress_container);
        progressImage = (ImageView) root.findViewById(R.id.pdf_preview_progress_img);
        progressText = (TextView) root.findViewById(R.id.pdf_preview_progress_text);
        progressHint = (TextView) root.findViewById(R.id.pdf_preview_progress_hint);
        seekBarContainer = root.findViewById(R.id.preview_pdf_seek_bar_container);
        seekBarNextButton = root.findViewById(R.id.preview_pdf_seek_bar_next);
        seekBarPrevButton = root.findViewById(R.id.preview_pdf_seek_bar_prev);
        seekBarTracker = (TextView) root.findViewById(R.id.pdf_preview_seek_bar_tracker);

        // The info icon opens a dialog for the presenter's current file, read at click time so a
        // rename is reflected.
        titleBar.setRightImage(R.drawable.ic_info, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileInfoDialog dialog = new FileInfoDialog(getActivity(), presenter.getCurrentFile());
                dialog.show();
            }
        });

        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null && !getActivity().isFinishing())
                    getActivity().finish();
            }
        });
        titleBar.refresh();

        orientationButton.setOnClickListener(this);
        open3rdButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        progressButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        setupListeners();

        // The edit button shows only when co-editing is enabled and the current file's path is an
        // office document; otherwise it is GONE and takes no space.
        boolean show = CoEditActivity.Companion.isWpsEnabled() && FileUtils2.isOfficeFile(presenter.getCurrentFile().filePath);
        editButton.setVisibility(show ? View.VISIBLE : View.GONE);

        return root;
    }

    /**
     * Stops the presenter when the fragment is destroyed, the counterpart of presenter.start() in
     * onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    /**
     * Enables or disables the open-in-another-app button and, when the share-folder layout is
     * present, its button with it.
     */
    @Override
    public void setDownloadButtonEnabled(boolean enable) {
        open3rdButton.setEnabled(enable);
        if (shareFolderRoot != null) {
            shareFolderRoot.findViewById(R.id.btn_new_share_folder).setEnabled(enable);
        }
    }

    @Override
    public int getCurrentPage(){
        return pdfViewPager.getCurrentPage();
    }

    /**
     * Hides the share-folder layout only if it is attached to a window, then hands the path to the
     * pager.
     */
    @Override
    public void loadFile(String path) {
        if (shareFolderRoot != null && ViewCompat.isAttachedToWindow(shareFolderRoot)) {
            shareFolderRoot.setVisibility(View.GONE);
        }
        pdfViewPager.loadFile(path);
    }

    @Override
    public boolean jumpToPage(int page, boolean force) {
        return pdfViewPager.jumpToPage(page, force);
    }

    /**
     * Wires tap, page-load, page-change and seek-bar events; it must run after the views are bound
     * in onCreateView.
     */
    public final void setupListeners() {

        pdfViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.dp8));
        // A tap at the page center first closes an open seek bar; only when none was open does it
        // toggle the controls.
        pdfViewPager.setPageCenteredTappedListener(new PdfViewer.PageCheck() {
            @Override
            public boolean check() {
                if (hideSeekBarIfShown()) {
                    return true;
                }
                // A title bar at translation 0 is shown, so visible becomes false and the controls
                // hide. Any non-zero offset, including mid-animation, counts as hidden, so they
                // show. The callback returns true in both branches.
                boolean visible = Float.compare(0, titleBar.getTranslationY()) != 0;
                setControlsVisible(visible, true);
                return true;
            }
        });
        pdfViewPager.setPageLoadEventListener(new PdfViewer.PageLoadCallback() {
            @Override
            public void onPageStart(int page) {

            }

            @Override
            public void onPageEnd(int page) {
                // Tells the presenter the page that finished loading.
                if (presenter != null) {
                    presenter.onScroll(page);
                }
            }

            @Override
            public void onPageFailed(int page, Throwable t) {

            }
        });
        pdfViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                seekBar.setProgress(position);
                // Positions are zero-based and the seek bar max is the page count minus one, so
                // with 10 pages position 4 shows "5/10".
                progressHint.setText(String.format(Locale.getDefault(),
                        "%d/%d", position + 1, seekBar.getMax() + 1)
                );
                // The hint is made visible only for documents with more than one page (max above
                // 0).
                if (seekBar.getMax() > 0 && progressHint.getVisibility() != View.VISIBLE) {
                    progressHint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Recomputes the tracker's x on every change so the label follows the thumb, and
                // shows the same one-based "n/total" text as the hint.
                updateTrackerPosition(seekBar);
                TextView tracker = seekBarTracker;
                tracker.setText(String.format(Locale.getDefault(),
                        "%d/%d", progress + 1, seekBar.getMax() + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarTracker.setVisibility(View.VISIBLE);
                // Places the tracker just above the seek bar container: its top minus the tracker
                // height minus a 2dp gap.
                int y = seekBarContainer.getTop() - seekBarTracker.getHeight() - getResources().getDimensionPixelOffset(R.dimen.dp2);
                seekBarTracker.setY(y);
                updateTrackerPosition(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarTracker.setVisibility(View.GONE);
                // The pager jumps only when the finger lifts, not on every progress change during
                // the drag.
                pdfViewPager.jumpToPage(seekBar.getProgress(), false);
            }
        });
        seekBarPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfViewPager.previousPage();
            }
        });
        seekBarNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfViewPager.nextPage();
            }
        });
    }

    /**
     * The seek bar container and the bottom bar take turns in the same spot. This restores the
     * bottom bar and makes the container INVISIBLE, which keeps its space. It returns true only
     * when a seek bar was actually closed, so callers treat the tap or back press as consumed.
     */
    public final boolean hideSeekBarIfShown() {
        if (seekBarContainer.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            seekBarContainer.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Centers the tracker label horizontally over the seek bar thumb, in the coordinates of the
     * container's parent.
     */
    public final void updateTrackerPosition(SeekBar seekBar) {
        int x;
        // From API 16 the thumb drawable's bounds give the thumb position: container left + seek
        // bar left + thumb left + half the thumb width, minus half the tracker width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            x = seekBarContainer.getLeft() + seekBar.getLeft() + seekBar.getThumb().getBounds().left
                    + seekBar.getThumb().getBounds().width() / 2 - seekBarTracker.getWidth() / 2;
        } else {
            // Before API 16 the thumb x is interpolated over the padded track. For a 200px track,
            // progress 5 of max 10 gives round(5*200/10) = 100px from the track start.
            int start = seekBar.getLeft() + seekBar.getPaddingLeft();
            int padding = seekBar.getRight() - seekBar.getPaddingRight() - start;
            int thumbX = Math.round((float) (seekBar.getProgress() * padding) / seekBar.getMax());
            x = seekBarContainer.getLeft() + start + thumbX - seekBarTracker.getWidth() / 2;
        }
        seekBarTracker.setX(x);
    }

    /**
     * Dismisses any open instance before reusing or creating it, so repeated calls never stack
     * dialogs.
     */
    @Override
    public void showPasswordDialog() {
        hidePasswordDialog();
        if (passwordDialog == null) {
            // One listener serves both buttons and tells them apart by which. Confirm passes the
            // text to the presenter without dismissing; closing is left to the presenter through
            // hidePasswordDialog.
            passwordDialog = PasswordDialog.create(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        passwordDialog.dismiss();
                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                        Editable password = passwordDialog.getPasswordInput().getText();
                        if (password != null) {
                            presenter.onPasswordInput(password.toString());
                        }
                    }
                }
            });

            // Masks the typed characters; set once, since the dialog is reused.
            passwordDialog.getPasswordInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Clears any earlier attempt so each prompt starts empty.
        passwordDialog.getPasswordInput().setText("");

        passwordDialog.show();
    }

    @Override
    public void hidePasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    /**
     * Back handling for the host activity, in priority order: close an open seek bar, else return
     * from landscape to portrait. A false result means nothing was consumed and the caller should
     * handle back itself.
     */
    public boolean consumeBackPress() {
        if (hideSeekBarIfShown()) {
            return true;
        }
        if (getOrientation() == 1) {
            setOrientation(0);
            return true;
        }
        return false;
    }

    /**
     * Passes the local path plus the node's stored path, node id and owner to the launcher, which
     * opens the document outside this screen.
     */
    @Override
    public void showDocument(final NodeModel file, String path) {
        FileLauncher.launch(getActivity(), path, file.filePath, file.nid, file.ownerQid);
    }

    /**
     * Locks the activity to the requested orientation. The button then shows the opposite label,
     * the mode a tap would switch to. A repeat of the current value returns early.
     */
    public void setOrientation(int orientation) {
        if (orientation == this.orientation) {
            return ;
        }
        switch (orientation) {
            case 0:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientationButton.setText(R.string.pdf_preview_menu_orientation_landscape);
                break;
            case 1:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationButton.setText(R.string.pdf_preview_menu_orientation_portrait);
                break;
        }
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean needsPassword() {
        return pdfViewPager.needsPassword();
    }

    /**
     * Every control animation lasts 150 ms and uses the shared interpolator.
     */
    public final void animateTranslationY(View view, int value) {
        view.animate().translationY(value).setInterpolator(interpolator).setDuration(150).start();
    }

    /**
     * Shows the controls by translating them back to 0, or hides them by sliding the title bar up
     * by its own height and the bottom group down. stateChanged chooses between a 150 ms animation
     * and an instant jump. The page hint moves by the bottom bar's height, so it stays in step
     * with that bar.
     */
    public void setControlsVisible(boolean visible, boolean stateChanged) {
        if (visible) {
            if(stateChanged){
                animateTranslationY(bottomBar, 0);
                animateTranslationY(seekBarContainer, 0);
                animateTranslationY(titleBar, 0);
                animateTranslationY(progressHint, 0);
            }else {
                bottomBar.setTranslationY(0);
                seekBarContainer.setTranslationY(0);
                titleBar.setTranslationY(0);
                progressHint.setTranslationY(0);
            }
        } else {
            if(stateChanged) {
                animateTranslationY(bottomBar, bottomBar.getMeasuredHeight());
                animateTranslationY(seekBarContainer, seekBarContainer.getMeasuredHeight());
                animateTranslationY(titleBar, -titleBar.getMeasuredHeight());
                animateTranslationY(progressHint, bottomBar.getMeasuredHeight());
            }else{
                titleBar.setTranslationY(-titleBar.getMeasuredHeight());
                seekBarContainer.setTranslationY(seekBarContainer.getMeasuredHeight());
                bottomBar.setTranslationY(bottomBar.getMeasuredHeight());
                progressHint.setTranslationY(bottomBar.getMeasuredHeight());
            }
        }
    }

    /**
     * Restarts the auto-hide timer: removing the pending runnable first means only the latest
     * request fires. Without a view, nothing is scheduled.
     */
    @Override
    public void scheduleRefresh(long delayMillis) {
        View view = getView();
        if (view != null) {
            view.removeCallbacks(hideControlsRunnable);
            view.postDelayed(hideControlsRunnable, delayMillis);
        }
    }

    @Override
    public void showToast(int textRes, int duration) {
        ToastUtils.showRes(getContext(), textRes, duration);
    }

    /**
     * True only while the fragment is added, not detached, has a view and has an activity; view
     * updates from delayed or async callbacks rely on it.
     */
    @Override
    public boolean isAlive() {
        return isAdded() && getView() != null && !isDetached() && getActivity() != null;
    }

    /**
     * With total 0 only the message is shown, which also avoids dividing by zero. Otherwise the
     * percentage uses long math, e.g. done 3 of total 8 gives 300/8 = 37, shown as "message
     * (37%)".
     */
    @Override
    public void showProgress(int message, int total, int done) {
        progressContainer.setVisibility(View.VISIBLE);
        if (total == 0) {
            progressText.setText(message);
        } else {
            String text = String.format(Locale.getDefault(), "%s (%d%%)", getString(message), done * 100L / total);
            progressText.setText(text);
        }
        // Starts the frame animation only when the drawable is one and isn't already running, so
        // repeated progress updates don't restart it.
        Drawable drawable = progressImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) drawable;
            if (!anim.isRunning()) {
                anim.start();
            }
        }
    }

    /**
     * Stops the animation before hiding the container and clears the text, so the next
     * showProgress starts fresh.
     */
    @Override
    public void hideLoading() {
        Drawable drawable = progressImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) drawable;
            anim.stop();
        }
        progressContainer.setVisibility(View.GONE);
        progressText.setText("");
    }

    /**
     * After the pager reloads, the seek bar range is reset from its page count, e.g. 12 pages
     * gives max 11. The hint is shown unconditionally here, unlike in onPageSelected.
     */
    @Override
    public void reload() {
        pdfViewPager.reload();
        seekBar.setMax(pdfViewPager.getPageCount() - 1);
        seekBar.setProgress(pdfViewPager.getCurrentPage());
        progressHint.setVisibility(View.VISIBLE);
        progressHint.setText(String.format(Locale.getDefault(),
                "%d/%d",
                pdfViewPager.getCurrentPage() + 1, seekBar.getMax()+1));
    }

    /**
     * Handles the five bottom-menu buttons wired in onCreateView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pdf_preview_menu_button_orientation:
                if (getOrientation() == 1) {
                    setOrientation(0);
                } else {
                    setOrientation(1);
                }
                break;
            // Swaps the bottom bar for the seek bar container; hideSeekBarIfShown swaps them back.
            case R.id.pdf_preview_menu_button_progress:
                if (seekBarContainer.getVisibility() != View.VISIBLE) {
                    bottomBar.setVisibility(View.INVISIBLE);
                    seekBarContainer.setVisibility(View.VISIBLE);
                }
                break;
            // Logs an analytics event, then calls presenter.onResume().
            case R.id.pdf_preview_menu_button_open_3rd:
                Analytics.onEvent(getContext(), "preivew_open_doc_3rd");
                presenter.onResume();
                break;
            // Logs an analytics event, then calls presenter.onReloadFile().
            case R.id.pdf_preview_menu_button_edit:
                Analytics.onEvent(getContext(), "pdf_edit_click");
                presenter.onReloadFile();
                break;
            // Opens the operations dialog for the current file; actions chosen there run through
            // fileOperator, so its success callback handles the result.
            case R.id.pdf_preview_menu_more:
                final NodeModel file = presenter.getCurrentFile();
                NodeOpsDialog dialog = new NodeOpsDialog(getActivity(), file, fileOperator, spaceType);
                dialog.show();
                break;
        }
    }

    /**
     * After a rotation the left-aligned title may need a redraw; it is only invalidated once
     * showMessage has stored it and it has been laid out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (titleText != null && ViewCompat.isLaidOut(titleText)) {
            titleText.postInvalidate();
        }
    }

    /**
     * Sets the title, then finds the title bar's inner text view, keeps it for
     * onConfigurationChanged and aligns it to the start edge.
     */
    @Override
    public void showMessage(CharSequence title) {

        titleBar.setTitle(title);

        titleText = (TextView) titleBar.findViewById(R.id.text_view);
        titleText.setGravity(Gravity.START);
    }

    /**
     * Calls presenter.onPageChanged() when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPageChanged();
        }
    }

    /**
     * Starts another preview activity for the file with the same space type and closes this one,
     * so back does not return here.
     */
    public final void openPreviewActivity(NodeModel file) {
        PreviewFileActivity.start(getActivity(), file, spaceType);
        getActivity().finish();
    }

    @Override
    public void showDownloadButton(NodeModel file) {
        openPreviewActivity(file);
    }

    /**
     * Calls presenter.onDetach() on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    /**
     * The presenter starts only after the view and its listeners exist, because it drives them
     * through this view interface.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * The confirm button dismisses and asks the presenter to retry. The other button dismisses and
     * calls presenter.onResume() if a presenter is set. show() runs only if the dialog isn't
     * already visible.
     */
    @Override
    public void showRetryView() {
        if (timeoutDialog == null) {
            timeoutDialog = DialogUtils.createMessageDialog(getActivity(), null,
                    getString(R.string.pdf_preview_doc_fetch_timeout),
                    R.string.pdf_preview_doc_fetch_timeout_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            presenter.onRetry();
                        }
                    },
                    R.string.pdf_preview_static_error_btn_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(presenter != null) {
                                presenter.onResume();
                            }
                        }
                    });
        }

        if (!timeoutDialog.isShowing()) {
            timeoutDialog.show();
        }
    }

    /**
     * Builds a message like "error text(3)" from the error string and fail count. The password
     * dialog is closed first so the two don't overlap.
     */
    @Override
    public void showError(int failCount, int error) {
        String text = String.format(Locale.getDefault(),
                "%s(%d)",
                getString(error),
                failCount
        );
        hidePasswordDialog();
        if (retryDialog == null) {
            retryDialog = DialogUtils.createMessageDialog(getActivity(), null,
                    text,
                    R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            presenter.onRetry();
                        }
                    }, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        // The dialog keeps the text from its first build, so later calls can refresh the message
        // only when it is a CustomDialog.
        if (retryDialog instanceof CustomDialog) {
            ((CustomDialog) retryDialog).setMessage(text);
        }
        if (!retryDialog.isShowing()) {
            retryDialog.show();
        }
    }

    /**
     * Confirm dismisses and calls presenter.onPause(); cancel closes the activity if it is still
     * running.
     */
    @Override
    public void showSizeExceeded(int size) {
        if (cellularWarningDialog == null) {
            cellularWarningDialog = DialogUtils.createMessageDialog(getActivity(), null,
                    getString(R.string.pdf_preview_browse_under_cellular_warning, size),
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            presenter.onPause();
                        }
                    },
                    R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(getActivity() != null && !getActivity().isFinishing())
                                getActivity().finish();
                        }
                    });
        }
        if (cellularWarningDialog instanceof CustomDialog) {
            // A positive size is formatted into the warning; a size of 0 or less uses a separate
            // string without a number.
            if (size > 0) {
                ((CustomDialog) cellularWarningDialog).setMessage(R.string.pdf_preview_browse_under_cellular_warning, size);
            } else {
                ((CustomDialog) cellularWarningDialog).setMessage(R.string.pdf_preview_browse_under_cellular_warning_size_0);
            }
        }
        if (!cellularWarningDialog.isShowing()) {
            cellularWarningDialog.show();
        }
    }

    /**
     * Runs a VIP check with an expiry step. Only when the check passes does the action open the
     * co-edit screen for the file and close this activity; no fallback is given.
     */
    @Override
    public void showFileInfo(final NodeModel file) {
        VipChecker checker = new VipChecker(getActivity());
        checker.append(new VipExpiryStep());
        checker.startWithFallback(new VoidAction() {
            @Override
            public void call() {
                if (getActivity() != null) {
                    CoEditActivity.Companion.start(getActivity(), file);
                    getActivity().finish();
                }
            }
        }, null);
    }

    /**
     * Wraps a rename-style dialog so it can be used as a password prompt: dismiss, cancel, show
     * and isShowing are passed straight to the wrapped dialog.
     */
    public static class PasswordDialog implements DialogInterface{
        public Dialog dialog;
        public EditText passwordInput;

        /**
         * The same listener is passed for both buttons, so the caller must branch on which. The
         * input is the rename layout's name field, found by its id after the dialog is built.
         */
        public static PasswordDialog create(Context context, DialogInterface.OnClickListener listener) {
            PasswordDialog dialog = new PasswordDialog();
            dialog.dialog = DialogUtils.createRenameDialog(context,
                    context.getString(R.string.pdf_preview_input_password),
                    context.getString(R.string.pdf_preview_input_password_hint), "",
                    context.getString(R.string.confirm),
                    context.getString(R.string.cancel),
                    listener, listener);
            dialog.dialog.setCancelable(true);
            dialog.passwordInput = (EditText) dialog.dialog.findViewById(R.id.et_name);
            return dialog;
        }

        public EditText getPasswordInput() {
            return passwordInput;
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }

        public void show() {
            dialog.show();
        }

        @Override
        public void dismiss() {
            dialog.dismiss();
        }
    }
}
