package app.cloud.core.feature.preview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.britelin.moremenu.MenuItemData;
import app.britelin.moremenu.MoreMenuDialog;
import app.fileaction.FileActionFactory;
import app.fileaction.handler.FileActionDelegate;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Bottom bar of a file preview: its button opens the file's menu (share, rename, move, delete) and
 * runs the chosen action through the file actions of the space. A rename hands the renamed node to
 * onNodeChanged; a delete or move closes the screen, as the PDF preview does.
 */
public class PreviewActionBar extends LinearLayout {
    private final Activity activity;
    private final int spaceType;
    private final Function1<NodeModel, Unit> onNodeChanged;
    private final FileActionDelegate actions;
    private NodeModel node;

    public PreviewActionBar(Activity activity, NodeModel node, int spaceType,
                            Function1<NodeModel, Unit> onNodeChanged) {
        super(activity);
        this.activity = activity;
        this.node = node;
        this.spaceType = spaceType;
        this.onNodeChanged = onNodeChanged;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.white);

        actions = FileActionFactory.createForActivity(activity, spaceType);
        actions.setListener(new FileActionDelegate.FileActionCallback() {
            @Override
            public void onStart(int action, List<NodeModel> nodes) {
            }

            @Override
            public void onSuccess(int action, List<NodeModel> nodes) {
                if (action == 5 && nodes != null && !nodes.isEmpty()) {
                    PreviewActionBar.this.node = nodes.get(0);
                    PreviewActionBar.this.onNodeChanged.invoke(nodes.get(0));
                } else if (action == 4 || action == 6 || action == 7 || action == 13) {
                    PreviewActionBar.this.activity.finish();
                }
            }

            @Override
            public void onFailure(int action, int errorCode, String errorMsg) {
            }

            @Override
            public void onCancel(int action) {
            }
        });

        ImageView more = new ImageView(activity);
        more.setId(R.id.more);
        more.setImageResource(R.drawable.ic_menu_more);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        addView(more, new LayoutParams(size, size));
        more.setOnClickListener(v -> showMenu());
    }

    private void showMenu() {
        ArrayList<MenuItemData> items = new ArrayList<>();
        // Share is left out for space types 2, 3 and 4, as in the gallery's menu.
        if (spaceType != 4 && spaceType != 3 && spaceType != 2) {
            items.add(new MenuItemData(20, R.drawable.ic_bottom_menu_share_link, activity.getString(R.string.share)));
        }
        items.add(new MenuItemData(5, R.drawable.ic_bottom_menu_rename, activity.getString(R.string.rename)));
        items.add(new MenuItemData(6, R.drawable.ic_bottom_menu_move, activity.getString(R.string.move)));
        items.add(new MenuItemData(4, R.drawable.ic_bottom_menu_delete, activity.getString(R.string.delete)));
        new MoreMenuDialog(activity, (itemId, data) ->
                actions.handleAction(data.itemId, Collections.singletonList(node), null), items).show();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return actions.handleActivityResult(requestCode, resultCode, data);
    }
}
