/*
 * Lets the user choose which department a member belongs to, or the company as a whole, and hands
 * the choice back to the caller. startForResult opens it with the current department id under
 * "did". onCreate builds the views and then calls loadDeparts, which fetches the whole tree, keeps
 * it in the static departTree, maps every id to its path, and opens either the root list or the
 * level of the given department. Tapping a department that has sub-departments drills into it, and
 * the location bar tracks the path; clicking a node in that bar goes back through navigateToPath.
 * The company checkbox and the adapter's single selection clear each other, and confirm returns
 * whichever one is set.
 */
package com.qihoo.cloudisk.function.member.invite.departs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.location.LocationBarView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.member.depart.DepartListResponse;
import app.common.dialog.ToastUtils;
import app.net.api.ResultCallback;
import app.log.LogHelper;
import app.common.recycler.PagedRecyclerHelper;
import app.location.path.PathNavigator;
import app.member.api.MemberApi;
import app.cloud.client.feature.account.AccountManager;
import app.widget.model.IndexedItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BelongDepartChooseActivity extends BaseActivity implements View.OnClickListener {

    public DepartListAdapter adapter;
    public TitleBarLayout titleBar;
    public CheckBox companyCheckBox;
    public Button cancelButton;
    public Button confirmButton;
    public MultiStatusView statusView;

    public View companyLayout;
    public LocationBarView locationBar;
    public String departId;
    /**
     * Static, so it is shared by every instance; navigateToPath, showRootList and showDepartRoot
     * all read it and need it loaded first.
     */
    public static DepartListResponse departTree;
    /**
     * Maps department id to department path; collectNames fills it and resolveDepartName reads it.
     */
    public Map<String, String> departNames = new HashMap<>();

    public PathNavigator locationHelper;

    /**
     * Mirrors the company checkbox so that showRootList can tick the company again when the user
     * returns to the root with no department selected.
     */
    public boolean companyChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belong_team_modify_activity);
        initViews();
        loadDeparts();
    }

    public final void loadDeparts() {
        // "0" stands for the company itself; a missing extra gives null, which is treated the same
        // way.
        departId = getIntent().getStringExtra("did");
        statusView.showLoading();
        MemberApi.getInstance()
                .getDepartTree(new ResultCallback<DepartListResponse>() {
                    @Override
                    public void onSuccess(final DepartListResponse result) {
                        statusView.showContent();
                        departTree = result;

                        // The lookup runs before the id check; a null id simply finds nothing. For
                        // example, departId "0" forces path "/" and so leads to showDepartRoot,
                        // which ticks the company.
                        String path = resolveDepartName(result, departId);
                        if("0".equals(departId) || departId == null) {
                            path = "/";
                        }

                        // An id not found in the tree gives a null path, which also falls back to
                        // the root view.
                        if(!"/".equals(path) && path != null) {
                            locationHelper.navigateTo(path);
                            navigateToPath(path);
                        } else {
                            showDepartRoot();
                        }
                    }

                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        statusView.showError();
                        return false;
                    }
                }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId());
    }

    /**
     * Indexes the whole department tree and looks up a department's path by its id.
     *
     * @param result  company department tree.
     * @param id      department id.
     * @return        path of the department, or null if the id is unknown.
     */
    public final String resolveDepartName(DepartListResponse result, String id) {
        // Each call walks the whole tree and adds to the same map; a repeated id keeps the path of
        // the last one visited.
        collectNames(result.getDepartList()
                .getSubDeparts());
        return departNames.get(id);
    }

    /**
     * Walks down the tree following the names of a split path.
     *
     * @param list    departments of the current level.
     * @param names   path split into department names.
     * @param cursor  index of the name to match at this level.
     * @return        the department at the end of the path, or null if none matches.
     */
    public final DepartListResponse.Department findDepart(List<DepartListResponse.Department> list, String[] names,
                                                          int cursor) {
        // Example: for "/A/B" the names are ["", "A", "B"] and the search starts at cursor 1. "A"
        // matches at the top level, so the search recurses into A's children with cursor 2, where
        // "B" is the last name, and B is returned. Only the first department with a matching name
        // is followed at each level.
        for (int i = 0; i < list.size(); i++) {
            if(cursor == names.length - 1 && names[cursor].equals(list.get(i).getDepartName())) {
                return list.get(i);
            }

            if(names[cursor].equals(list.get(i).getDepartName())) {
                return findDepart(list.get(i).getSubDeparts(), names, cursor + 1);
            }
        }

        return null;
    }

    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.belong_depart));
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        statusView = findViewById(R.id.multi_status_view);
        adapter = new DepartListAdapter(this);
        locationBar = findViewById(R.id.dpt_location_bar);
        // Node clicks in the location bar come back through createLocationListener.
        locationHelper = new PathNavigator(locationBar, createLocationListener());
        locationHelper.setRootPath(AccountManager.getInstance()
                .getAccountInfo()
                .getEnterpriseName());

        companyLayout = findViewById(R.id.layout_company_choose);
        TextView nameLabel = companyLayout.findViewById(R.id.tv_name);
        nameLabel.setText(AccountManager.getInstance().getAccountInfo().getEnterpriseName());
        companyCheckBox = companyLayout.findViewById(R.id.checkbox);

        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(this, R.id.recycler_view);
        builder.setDataAdapter(adapter);
        builder.setOrientation(LinearLayout.VERTICAL);
        builder.build(this);

        // Ticking the company drops any department selection, so the two choices never stand
        // together.
        companyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                companyChecked = b;
                if(b) {
                    adapter.clearSelection();
                }
            }
        });
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole company row toggles the checkbox, which runs the listener above.
                companyCheckBox.performClick();
            }
        });

        adapter.setClickListener(new DepartListAdapter.DepartClickListener() {
            @Override
            public void onDepartClick(DepartListResponse.Department branch) {
                // Only departments with children open; the adapter sends leaf taps to the row's
                // checkbox. Passing a null id means nothing is preselected on the new level.
                if(branch.getSubDeparts() != null) {
                    adapter.showDeparts(branch.getSubDeparts(), null);
                    // The location bar shows the tapped department's own path.
                    locationHelper.navigateTo(branch.getPath());
                    companyLayout.setVisibility(View.GONE);
                    locationBar.setVisibility(View.VISIBLE);
                }
            }
        });
        adapter.setSelectionListener(new DepartListAdapter.SelectionListener() {
            @Override
            public void onSelected(Object object) {
                // Called on both tick and untick of a department, so any change in the list
                // unticks the company.
                uncheckCompany();
            }
        });
    }

    public final void uncheckCompany() {
        if(companyCheckBox != null && companyCheckBox.isChecked()) {
            companyCheckBox.setChecked(false);
        }
    }

    public final void navigateToPath(String Department) {
        // "/".split("/") gives an empty array, so the root path shows the root list; "/A" gives
        // ["", "A"].
        String[] split = Department.split("/");
        LogHelper.debugWithTag(this.getClass().getName(), Arrays.toString(split));
        if (split.length == 0) {
            showRootList();
            return;
        }

        // Cursor 1 skips the empty name in front of the leading slash. An unknown path leaves the
        // current rows unchanged.
        DepartListResponse.Department result = findDepart(departTree.getDepartList().getSubDeparts(), split, 1);
        if(result == null) {
            return;
        }

        adapter.showDeparts(result.getSubDeparts(), departId);
    }

    public final void showRootList() {
        locationBar.setVisibility(View.GONE);
        companyLayout.setVisibility(View.VISIBLE);
        // The company is ticked again only if it was ticked before and no department has been
        // picked since.
        if(adapter.getSelectedItem() == null && companyChecked) {
            companyCheckBox.setChecked(true);
        }
        adapter.showDeparts(departTree.getDepartList().getSubDeparts(), departId);
    }

    public final void showDepartRoot() {
        locationBar.setVisibility(View.GONE);
        companyLayout.setVisibility(View.VISIBLE);
        // Unlike showRootList, the company tick here comes only from the id passed in.
        if("0".equals(departId)) {
            companyCheckBox.setChecked(true);
        } else {
            companyCheckBox.setChecked(false);
        }
        adapter.showDeparts(departTree.getDepartList().getSubDeparts(), departId);
    }

    public final void collectNames(List<DepartListResponse.Department> list) {
        for (int i = 0; i < list.size(); i++) {
            DepartListResponse.Department item = list.get(i);
            // Stores each department's path under its id, then recurses into sub-departments when
            // their list is present.
            departNames.put(item.getDepartId(), item.getPath());

            if(item.getSubDeparts() != null) {
                collectNames(item.getSubDeparts());
            }
        }
    }

    public final LocationBarView.LocationClickListener createLocationListener() {
        return new LocationBarView.LocationClickListener() {

            @Override
            public void onNodeClick(IndexedItem department) {
                // Clearing the id stops the passed-in department from being preselected again
                // while the user browses.
                departId = null;
                navigateToPath(department.title);
            }

            @Override
            public boolean canNavigate() {
                return true;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Moves up one level in the location bar first; only when it reports that it cannot go
        // back does the activity close.
        if(!locationHelper.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                // With the company unticked, confirm needs a department; otherwise it shows a
                // toast and stays open.
                if(companyCheckBox != null && !companyCheckBox.isChecked()) {
                    if(adapter.getSelectedItem() == null) {
                        ToastUtils.showText(this, getString(R.string.choose_depart));
                        return;
                    }
                }
                if(companyCheckBox != null && companyCheckBox.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("belong_company", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

                Intent intent = new Intent();
                // The chosen department goes back under "choose_result", together with
                // belong_company set to false.
                intent.putExtra("choose_result", adapter.getSelectedItem());
                intent.putExtra("belong_company", false);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    public static void startForResult(Activity activity, String id) {
        Intent intent = new Intent(new Intent(activity, BelongDepartChooseActivity.class));
        intent.putExtra("did", id);
        // The caller receives the result under request code 100.
        activity.startActivityForResult(intent, 100);
    }
}
