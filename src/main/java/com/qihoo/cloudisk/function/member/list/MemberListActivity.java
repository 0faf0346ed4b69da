/*
 * Shows the enterprise member list and drives the invite, edit and delete actions through a popup
 * menu. Loading runs in two steps: loadMemberData fetches the company record and keeps its total
 * user count in cursor, then fetchMembers requests the users, and updateMemberList sorts them into
 * the adapter's typed groups. Selection callbacks route through showSelectionActions to set the
 * menu's contents, and menu clicks dispatch to the handle methods. The menuOpen flag and the
 * scroll position together decide whether pull-to-refresh is enabled.
 */
package com.qihoo.cloudisk.function.member.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.function.member.invite.CheckInviteInfoActivity;
import com.qihoo.cloudisk.function.member.invite.MemberInviteActivity;
import com.qihoo.cloudisk.function.member.invite.ModifyMemberInfoActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.client.sdk.util.ConfigCodec;
import app.net.api.ResultCallback;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import app.ui.dialog.DialogUtils;
import app.common.recycler.PagedRecyclerHelper;

import weltatro.account.model.EnterpriseInfo;
import app.cloud.client.feature.account.AccountManager;
import app.member.api.MemberApi;
import app.member.depart.DataResponse;
import app.member.depart.InviteInfo;
import app.member.depart.UserListResponse;
import app.member.depart.UserListResponse.UserItem;
import app.member.depart.UserListResponse.UserSelectListener;
import app.member.list.MemberListAdapter;
import app.member.list.MemberPopupMenu;
import app.member.list.MemberPopupMenu.MemberMenuListener;
import app.common.util.Analytics;
import action.LoginCheckStep;
import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class MemberListActivity extends BaseActivity
  implements UserSelectListener, MemberMenuListener {

  public SmoothRefreshLayout refreshLayout;
  public MultiStatusView statusView;
  public TitleBarLayout titleBar;
  public MemberListAdapter memberAdapter;
  public MemberApi memberService;
  /**
   * Members with role "1" and status "0"; its size plus that of adminMembers is the total used for
   * the all-selected check.
   */
  public List<UserItem> normalMembers = new ArrayList<>();
  public List<UserItem> adminMembers = new ArrayList<>();
  /**
   * The last loaded member whose role is not "1", or null if a load finds none; modify targets
   * this member while editMode is on.
   */
  public UserItem selectedMember;
  /**
   * The company's total user count, as text from the last successful company fetch;
   * updateMemberList writes it into the header item.
   */
  public String cursor;
  /**
   * Set by onSelectAllChanged; while true, back leaves the mode and the modify action ignores the
   * current selection.
   */
  public boolean editMode = false;
  public MemberPopupMenu presenter;
  public RecyclerView recyclerView;
  /**
   * True while the popup menu is showing; it keeps pull-to-refresh off even when the list is
   * scrolled to the top.
   */
  private boolean menuOpen = false;

  /**
   * The menu is rebuilt from the adapter's whole current selection, not from the single item that
   * changed.
   */
  @Override public void onItemSelected(UserItem item, boolean selected) {
    showSelectionActions();
  }

  @Override public void onSelectAll() {
    memberAdapter.fillSelectedMembers();
    showSelectionActions();
  }

  @Override public void onCancel() {
    hideActions();
    memberAdapter.resetSelection();
  }

  @Override public void onDeselectAll() {
    memberAdapter.resetSelection();
    hideActions();
  }

  public static void launch(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, MemberListActivity.class);
    context.startActivity(intent);
  }

  private void onInviteClicked(View view) {
    showInviteSheet();
  }

  /**
   * Only the first member is used to build the invite info; a null or empty list just closes the
   * menu.
   */
  public final void handleCheckInvite(List<UserItem> members) {
    if (members == null || members.isEmpty()) {
      hideActions();
      return;
    }
    InviteInfo inviteInfo = buildMemberInfo(members);
    CheckInviteInfoActivity.startWithServerFetch(this, inviteInfo);
    memberAdapter.resetSelection();
  }

  public final void handleDelete(List<UserItem> members) {
    if (members == null || members.isEmpty()) {
      hideActions();
      return;
    }
    showDeleteConfirm(members);
  }

  public final void handleModifyMember(List<UserItem> members) {
    // In edit mode selectedMember is edited instead; if none was loaded, nothing opens and edit
    // mode stays on.
    if (editMode) {
      InviteInfo inviteInfo = buildSelectedMemberInfo();
      if (inviteInfo != null) {
        ModifyMemberInfoActivity.startFromList(this, inviteInfo);
        exitEditMode();
      }
      return;
    }
    if (members == null || members.isEmpty()) {
      hideActions();
      return;
    }
    // The modify screen is told whether the first selected member's status is "0".
    boolean isVerified = members.get(0).getStatus().equals("0");
    InviteInfo inviteInfo = buildMemberInfo(members);
    ModifyMemberInfoActivity.startWithActive(this, inviteInfo, isVerified);
    memberAdapter.resetSelection();
  }

  @Override public int getSelectedCount() {
    return memberAdapter.getSelectedMembers().size();
  }

  /**
   * initViews must run before loadMemberData, because loading posts to refreshLayout and its
   * callbacks use statusView.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.member_add_manage_activity);
    initViews();
    loadMemberData();
    Analytics.trackEvent(getApplicationContext(), "company_member_manage_page_show");
  }

  @Override public void onDismiss() {
    menuOpen = false;
    refreshLayout.setEnabled(true);
  }

  /**
   * Any event posted with the tag "refresh_mem_list" reloads the whole list.
   */
  @Subscribe(tags = @Tag("refresh_mem_list")) public void onShareOver(Object object) {
    loadMemberData();
  }

  /**
   * Back unwinds in three stages: leave edit mode, then clear a non-empty selection, and only then
   * close the screen.
   */
  @Override public void onBackPressed() {
    if (editMode) {
      exitEditMode();
    } else {
      if (memberAdapter.getSelectedMembers().size() > 0) {
        memberAdapter.resetSelection();
        hideActions();
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override public void onSelectAllChanged(boolean selectAll) {
    this.editMode = selectAll;
    if (selectAll) {
      presenter.showEditMenu();
    } else {
      hideActions();
    }
  }

  /**
   * Ids 1, 2 and 3 map to delete, modify and check invite; any other id does nothing, but the menu
   * is still dismissed below.
   */
  @Override public void onMenuItemClicked(int menuId) {
    List<UserItem> selectedMembers = memberAdapter.getSelectedMembers();
    switch (menuId) {
      case 1:
        handleDelete(selectedMembers);
        break;
      case 2:
        handleModifyMember(selectedMembers);
        break;
      case 3:
        handleCheckInvite(selectedMembers);
        break;
    }
    hideActions();
  }

  /**
   * onMenuChanged and onDismiss switch menuOpen and pull-to-refresh together; the scroll listener
   * reads menuOpen, so scrolling cannot turn refresh back on while the menu is open.
   */
  @Override public void onMenuChanged() {
    menuOpen = true;
    refreshLayout.setEnabled(false);
  }

  /**
   * Clears the selection, the items, both groups and selectedMember, so each reload starts empty.
   * Role "1" members go to normalMembers if their status is "0" and to adminMembers if it is "1";
   * any other status is dropped. Members with any other role become selectedMember, and the last
   * one wins.
   */
  public final void updateMemberList(UserListResponse response) {
    memberAdapter.resetSelection();
    memberAdapter.clearItems();
    adminMembers.clear();
    normalMembers.clear();
    selectedMember = null;
    hideActions();
    List<UserItem> dataList = response.getUsers();
    for (int i = 0; i < dataList.size(); i++) {
      UserItem member = dataList.get(i);
      String role = member.getRule();
      String status = member.getStatus();
      if (role.equals("1")) {
        member.setSelectListener(this);
        if (status.equals("0")) {
          normalMembers.add(member);
        } else if (status.equals("1")) {
          adminMembers.add(member);
        }
      } else {
        member.setSelectListener(this);
        selectedMember = member;
      }
    }
    // The synthetic header item carries the company user count in its role and the number of
    // returned users in its remark: cursor "12" with 9 users returned gives role "12" and remark
    // "9".
    UserItem item = new UserItem();
    item.setRole(String.valueOf(cursor));
    item.setRemark(String.valueOf(response.getUsers().size()));
    // Items are added in this order: header (type 1), the other-role member (2), status "0"
    // members (3), then status "1" members (4).
    memberAdapter.addTypedItem(1, item);
    memberAdapter.addTypedItem(2, selectedMember);
    memberAdapter.addAllTyped(3, normalMembers);
    memberAdapter.addAllTyped(4, adminMembers);
    memberAdapter.notifyDataSetChanged();
  }

  /**
   * Copies the first member's fields into InviteInfo's share slots. If the member's depart text is
   * empty, the current account's enterprise name is used instead. Callers check that the list is
   * non-empty first.
   */
  public final InviteInfo buildMemberInfo(List<UserItem> selectMember) {
    UserItem member = selectMember.get(0);
    InviteInfo inviteInfo = new InviteInfo();
    inviteInfo.setShareTitle(member.getQid());
    inviteInfo.setShareQrCode(member.getDepartId());
    inviteInfo.setShareUrl(member.getName());
    inviteInfo.setShareIconUrl(
      member.getDepart().length() == 0 ? AccountManager.getInstance().getAccountInfo()
        .getEnterpriseName() : member.getDepart());
    inviteInfo.setShareMessage(member.getTotalSize());
    return inviteInfo;
  }

  /**
   * Uses the same field mapping as buildMemberInfo, taken from selectedMember, and returns null
   * when no such member was loaded.
   */
  public InviteInfo buildSelectedMemberInfo() {
    if (selectedMember == null) return null;
    InviteInfo inviteInfo = new InviteInfo();
    inviteInfo.setShareTitle(selectedMember.getQid());
    inviteInfo.setShareQrCode(selectedMember.getDepartId());
    inviteInfo.setShareUrl(selectedMember.getName());
    inviteInfo.setShareIconUrl(
      selectedMember.getDepart().length() == 0 ? AccountManager.getInstance().getAccountInfo()
        .getEnterpriseName() : selectedMember.getDepart());
    inviteInfo.setShareMessage(selectedMember.getTotalSize());
    return inviteInfo;
  }

  public final ResultCallback<UserListResponse> createMemberListCallback() {
    return new ResultCallback<UserListResponse>() {
      @Override public void onSuccess(UserListResponse data) {
        // The refresh is finished in both branches, so the spinner stops whether the request
        // succeeds or fails.
        finishRefresh();
        updateMemberList(data);
      }

      @Override public boolean onFailure(int code, String msg) {
        finishRefresh();
        showErrorView(msg);
        return false;
      }
    };
  }

  /**
   * The admin menu is flagged as all-selected when the selection size equals normalMembers plus
   * adminMembers; for example, 3 + 2 members with 5 selected gives true. With one selection,
   * status "0" shows edit and delete, status "1" shows all actions, and any other status leaves
   * the menu unchanged. Two or more selections show delete only.
   */
  public final void updateSelectionState(List<UserItem> selectedMembers) {
    int totalSize = normalMembers.size() + adminMembers.size();
    boolean isAllSelected = selectedMembers.size() == totalSize;
    presenter.updateAdminMenu(isAllSelected);
    if (selectedMembers.size() == 1) {
      if ("0".equals(memberAdapter.getSelectedMembers().get(0).getStatus())) {
        presenter.showEditAndDelete();
      } else if ("1".equals(memberAdapter.getSelectedMembers().get(0).getStatus())) {
        presenter.showAllActions();
      }
    } else {
      presenter.showDeleteOnly();
    }
  }

  public final void finishRefresh() {
    refreshLayout.refreshComplete();
  }

  public final void initViews() {
    statusView = findViewById(R.id.layout);
    titleBar = findViewById(R.id.title_bar);
    titleBar.setTitle(getString(R.string.member_management));
    titleBar.setOnBackListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    memberAdapter = new MemberListAdapter(this);
    refreshLayout = findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
      @Override public void onRefreshing() {
        // A pull closes the popup before reloading, because updateMemberList will clear the
        // selection the menu refers to.
        presenter.dismiss();
        loadMemberData();
      }
    });
    PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
    builder.bindRecyclerView(this, R.id.recycler_view);
    builder.setDataAdapter(memberAdapter);
    builder.setOrientation(RecyclerView.VERTICAL);
    builder.build(this);
    recyclerView = findViewById(R.id.recycler_view);
    // Pull-to-refresh is only allowed while the list is scrolled to the top
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With no children the top counts as 0, so an empty list still allows refreshing.
        int top = recyclerView != null && recyclerView.getChildCount() != 0
          ? recyclerView.getChildAt(0).getTop() : 0;
        refreshLayout.setEnabled(top >= 0 && !menuOpen);
      }
    });
    presenter = new MemberPopupMenu(this, this);
    findViewById(R.id.btnInvite).setOnClickListener(this::onInviteClicked);
  }

  /**
   * The invite screen opens only from the action run by the checker with an expiry step, and that
   * action also clears the selection and mode.
   */
  public final void showInviteSheet() {
    VipChecker checker = new VipChecker(this);
    checker.append(new VipExpiryStep());
    checker.start(new VoidAction() {
      @Override public void call() {
        MemberInviteActivity.start(MemberListActivity.this);
        hideActions();
        memberAdapter.resetSelection();
        memberAdapter.resetMode();
      }
    });
  }

  /**
   * For a non-empty selection, the login-check result picks one of two setups: the first builds
   * the menu from the selected member's status, and the second only updates the all-selected flag
   * and shows the delete-only menu. An empty selection closes the menu.
   */
  public final void showSelectionActions() {
    List<UserItem> selectedMembers = memberAdapter.getSelectedMembers();
    if (selectedMembers.size() > 0) {
      VipChecker checker = new VipChecker(this);
      checker.append(new LoginCheckStep());
      checker.startWithFallback(new VoidAction() {
        @Override public void call() {
          updateSelectionState(selectedMembers);
        }
      }, new VoidAction() {
        @Override public void call() {
          int totalSize = normalMembers.size() + adminMembers.size();
          boolean isAllSelected = selectedMembers.size() == totalSize;
          presenter.updateAdminMenu(isAllSelected);
          presenter.showDeleteOnlyAgain();
        }
      });
    } else {
      hideActions();
    }
  }

  public final void hideActions() {
    presenter.dismiss();
  }

  public final void showErrorView(String message) {
    statusView.showErrorWithListener(R.drawable.cloud_status_error, message, new View.OnClickListener() {
      @Override public void onClick(View v) {
        loadMemberData();
      }
    });
  }

  /**
   * The first listener only clears the selection; the second deletes the members captured here.
   */
  public final void showDeleteConfirm(List<UserItem> selectedMembers) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        hideActions();
        memberAdapter.resetSelection();
      }
    };
    DialogUtils.createDeleteConfirmDialog(this, getString(R.string.delete_member_confirm),
      getString(R.string.delete_member_tip), listener, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          deleteMembers(selectedMembers);
          hideActions();
        }
      });
  }

  public final void exitEditMode() {
    memberAdapter.resetMode();
    editMode = false;
    hideActions();
  }

  /**
   * Requests the users for the current user's qid and eid with the fixed arguments "0", "0" and
   * "10000", and passes the result to createMemberListCallback.
   */
  public final void fetchMembers() {
    memberService = MemberApi.getInstance();
    memberService.getUsersList(GlobalManager.getInstance().getCurrentUser().qid,
      GlobalManager.getInstance().getCurrentUser().eid, "0", "0", "10000",
      createMemberListCallback());
  }

  /**
   * Runs through refreshLayout.post, so it executes on the UI thread, and it starts the refresh
   * animation unless one is already running. The member fetch starts only after the company fetch
   * succeeds, so cursor is set before updateMemberList reads it. A company failure shows the error
   * view instead.
   */
  public final void loadMemberData() {
    refreshLayout.post(new Runnable() {
      @Override public void run() {
        if (!refreshLayout.isRefreshing()) {
          refreshLayout.autoRefresh(true);
        }
        app.account.AccountManager.getInstance()
          .getUserService()
          .fetchCompany(new account.net.ResultCallback<EnterpriseInfo>() {
            @Override public void onSuccess(EnterpriseInfo info) {
              statusView.showContent();
              cursor = info.getTotalUser();
              fetchMembers();
            }

            @Override public void onError(int code, String msg) {
              finishRefresh();
              showErrorView(msg);
            }
          });
      }
    });
  }

  /**
   * Collects each selected member's qid, joins them with ConfigCodec.joinIds, and sends them with
   * the current account's email and user id.
   */
  public void deleteMembers(List<UserItem> selectedMembers) {
    List<String> ids = new ArrayList<>();
    for (int i = 0; i < selectedMembers.size(); i++) {
      ids.add(selectedMembers.get(i).getQid());
    }
    String[] uids = ids.toArray(new String[0]);
    refreshLayout.refreshComplete(true);
    MemberApi.getInstance()
      .deleteUsers(new ResultCallback<DataResponse>() {
          @Override public boolean onFailure(int code, String msg) {
            refreshLayout.refreshComplete(false);
            ToastUtils.showErrorText(MemberListActivity.this, msg);
            hideActions();
            memberAdapter.resetSelection();
            return false;
          }

          @Override public void onSuccess(DataResponse response) {
            // Any successful response reloads the list; only data equal to "true" shows the
            // warning-style toast, and anything else shows the error-style one.
            loadMemberData();
            if (response.getData().equals("true")) {
              ToastUtils.showWarningText(MemberListActivity.this, "删除成功");
            } else {
              ToastUtils.showErrorText(MemberListActivity.this, "删除失败");
            }
            hideActions();
          }
        }, AccountManager.getInstance().getEmail(),
        AccountManager.getInstance().getUserId(), ConfigCodec.joinIds(uids));
  }
}
