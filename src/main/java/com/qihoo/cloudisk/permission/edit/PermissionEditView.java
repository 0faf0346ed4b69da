/*
 * Compound view for one permission type: a title with entry counts above a four-column grid of
 * named entries. setup binds the listener and type, and setPermission feeds an access list to
 * PermissionEditAdapter; both then rebuild the title. Taps on the view itself and the adapter's
 * onAction callback both report the type to the EditListener.
 */
package com.qihoo.cloudisk.permission.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.NoScrollGridView;

import app.department.model.PermissionInfo;
import app.permission.edit.PermissionEditAdapter;
import app.common.util.NumberHighlighter;

import java.util.Locale;

public class PermissionEditView extends RelativeLayout implements PermissionEditAdapter.ButtonListener {

    private TextView titleView;
    private NoScrollGridView gridView;
    private PermissionEditAdapter gridAdapter;

    // INITIALIZATION
    private int permissionType = 2;
    /**
     * Access list shown in the grid; null counts as zero teams and zero users.
     */
    private PermissionInfo.AccessList permissionData;

    private EditListener listener;

    public interface EditListener {
        void onEditClick(int type);
    }

    public PermissionEditView(Context context) {
        this(context, null);
    }

    // CONSTRUCT

    public PermissionEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.permission_edit_view, this);

        titleView = (TextView) findView(R.id.title_view);
        View editLayout = findView(R.id.edit_layout);

        gridView = (NoScrollGridView) findView(R.id.grid_view);

        // A tap on the view that no child consumes counts as an edit request.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelfClick(view);
            }
        });

        gridAdapter = new PermissionEditAdapter(getContext());
        gridAdapter.setListener(this);
        gridView.setAdapter(gridAdapter);
        // The column count is read back in setPermission and passed to the adapter along with the
        // data.
        gridView.setColumnsNumber(4);   // 4列显示
        gridView.setAutoFill(false);
        gridView.setOnlyAutoFillRow1(false);
    }

    private void onSelfClick(View view) {
        onAction();
    }

    // ACTION

    @Override
    public void onAction() {
        // Edit clicks are dropped until setup supplies a listener.
        if (listener != null) {
            listener.onEditClick(permissionType);
        }
    }

    // VIEW

    private <T extends View> T findView(@IdRes int id) {
        return (T) findViewById(id);
    }

    // PRESENTATION

    private String getCountText() {
        int nDepartments = getDepartmentCount();
        int nUsers = getUserCount();

        // Example: 0 teams and 3 users give a suffix with only the user count, 2 teams and 0 users
        // only the team count, 2 and 3 give both numbers in one suffix, and 0 and 0 give an empty
        // suffix.
        if ((nDepartments == 0) && (nUsers == 0)) {
            return "";
        }

        if ((nDepartments == 0) || (nUsers == 0)) {
            if (nDepartments == 0) {
                return String.format(Locale.getDefault(), " (共%d人)", nUsers);
            } else {
                return String.format(Locale.getDefault(), " (共%d个团队)", nDepartments);
            }
        } else {
            return String.format(Locale.getDefault(), " (共%d个团队，%d人)", nDepartments, nUsers);
        }
    }

    private int getDepartmentCount() {
        return (permissionData == null) ? 0 : permissionData.departs.size();
    }

    private int getUserCount() {
        return (permissionData == null) ? 0 : permissionData.users.size();
    }

    private CharSequence getTitle() {
        // Types 2, 1 and 0 each have a fixed title; any other value gives an empty title, which
        // updateTitle renders as blank text without counts.
        switch (permissionType) {
            case 2: {
                return "全部权限";
            }
            case 1: {
                return "可上传";
            }
            case 0: {
                return "仅查看";
            }
            default: {
                return "";
            }
        }
    }

    private void updateTitle() {
        CharSequence title = getTitle();
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            int highlightColor = getResources().getColor(R.color.brand_green);
            // The count suffix is appended to the title and the whole string goes to
            // NumberHighlighter with the brand green color.
            String content = ((title + getCountText()));
            CharSequence text = NumberHighlighter.highlightNumbers(content, highlightColor);
            titleView.setText(text);
        }
    }

    // LIFE CYCLE

    public void setup(EditListener listener, int permission) {
        this.listener = listener;
        this.permissionType = permission;
        refresh();
    }

    private void refresh() {
        updateTitle();
    }

    public void setPermission(PermissionInfo.AccessList permission) {
        permissionData = permission;
        // The grid is updated before the title so both reflect the same list; passing null brings
        // both counts to zero.
        gridAdapter.setPermissions(permission, gridView.getColumnsNumber());
        refresh();
    }
}
