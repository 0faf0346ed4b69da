/*
 * Drives the add-or-edit member form. It reads the enterprise's total space and user count from
 * the account, then fills the inputs with either a per-user default or an existing member's
 * values. The share button checks the name and space before passing them to a SubmitListener. The
 * team row opens the department chooser, and onDepartChosen updates the team name and id that a
 * later submit sends; teamId "0" goes with the enterprise name as the top level.
 */
package com.qihoo.cloudisk.function.member.invite;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.DisplayUtils;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.member.invite.departs.BelongDepartChooseActivity;
import com.qihoo.cloudisk.function.member.network.model.AllDepartsModel;
import com.qihoo.cloudisk.function.member.network.model.InviteMemModel;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import app.common.util.SizeFormatter;
import app.common.util.KeyboardUtils;

public class InviteForm {

  private Activity activity;

  private View rootView;

  private EditText nameInput;
  private EditText spaceInput;
  private Button btnShare;
  private TextView teamNameView;
  private TextView totalSpaceView;
  private String totalSizeText;//总空间大小

  // 容量分配配置相关
  private int totalUsers; //总人数
  private int maxSpace; //最大分配
  private int perUserSpace; //每个人分配的默认值

  private String teamName;
  private String teamId;

  private SubmitListener submitListener;
  private InviteMemModel inviteModel;

  public InviteForm(Activity activity, View rootView) {
    this(activity, rootView, null);
  }


  /**
   * @param activity
   * @param rootView
   * @param inviteModel 现有的member信息,如为null,标示新添加
   */
  public InviteForm(Activity activity, View rootView, InviteMemModel inviteModel) {
    this.activity = activity;
    this.rootView = rootView;
    this.inviteModel = inviteModel;

    // Order matters: bindViews reads teamName, totalSizeText and perUserSpace set here, and
    // fillFromModel needs the views bindViews finds, so the model's values override the defaults.
    loadAccountInfo();

    bindViews();

    if (this.inviteModel != null) {
      fillFromModel();
      rootView.findViewById(R.id.tv_note).setVisibility(View.GONE);
    } else {
      rootView.findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
    }
  }

  private void fillFromModel() {
    nameInput.setText(inviteModel.getUserName());
    // The stored space is a byte count held as a string; it is converted by
    // SizeFormatter.toUnitValue and cast to int, dropping any fraction, and Long.parseLong throws
    // if the text is not a number.
    spaceInput.setText(Integer.toString((int) SizeFormatter.toUnitValue(
        Long.parseLong(inviteModel.getSpace()))));
    teamNameView.setText(inviteModel.getDepartName());

    btnShare.setText(R.string.save_modify);

    // Replaces the default top-level "0", so saving without picking a department keeps the
    // member's current one.
    teamId = inviteModel.getDepartId();
    teamName = inviteModel.getDepartName();
  }

  private void loadAccountInfo() {
    teamName = AccountManager.getInstance().getEnterprise().getEname();
    totalSizeText = SizeFormatter.formatBytes(
        AccountManager.getInstance().getEnterprise().getTotalSize());
    totalUsers = Integer.parseInt(AccountManager.getInstance().getEnterprise().getTotalUser());
    maxSpace = (int) SizeFormatter.toUnitValue(
        AccountManager.getInstance().getEnterprise().getTotalSize());

    // Integer division rounds down, so 100 units over 3 users gives 33; zero users gives 0 instead
    // of dividing by zero.
    perUserSpace = totalUsers > 0 ? maxSpace / totalUsers : 0;

    // "0" is the id paired with the enterprise name, the same pair onDepartChosen(null) restores.
    teamId = "0";
  }

  private void bindViews() {
    nameInput = (EditText) rootView.findViewById(R.id.et_input1);
    spaceInput = (EditText) rootView.findViewById(R.id.et_input_space);
    btnShare = (Button) rootView.findViewById(R.id.btn_share);
    teamNameView = (TextView) rootView.findViewById(R.id.tv_team_name);
    totalSpaceView = (TextView) rootView.findViewById(R.id.tv_total_space);

    //初始化控件的值
    if (teamName != null) {
      teamNameView.setText(teamName);
    }

    if (totalSizeText != null) {
      totalSpaceView.setText("共" + totalSizeText + "G");
    }

    // Without a user count there is no per-user default, so the space input keeps whatever the
    // layout gave it.
    if (totalSizeText != null && totalUsers > 0) {
      spaceInput.setText(String.valueOf(perUserSpace));
    }

    btnShare.setOnClickListener(createSubmitClickListener());

    // The chooser opens with the current id so it can mark it; a selection is applied through
    // onDepartChosen.
    rootView.findViewById(R.id.layout_team).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        BelongDepartChooseActivity.startForResult(activity, teamId);
      }
    });

    final TextView nameView = (TextView) rootView.findViewById(R.id.tv_name3);
    // The listener is never removed, so it runs on every layout pass and keeps the team name clear
    // of the label. For example, a 1080px screen with a 200px label and 80dp at 240px leaves the
    // name at most 640px.
    nameView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            int screenWidth = DisplayUtils.getScreenWidth(App.getInstance());
            int width = nameView.getWidth() + DisplayUtils.dpToPx(App.getInstance(), 80.0F);
            teamNameView.setMaxWidth(screenWidth - width);
          }
        }
    );
  }

  private View.OnClickListener createSubmitClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String name = nameInput.getText().toString().trim();
        if(name.length() == 0) {
          ToastUtils.showWarningToast(activity, activity.getString(R.string.input_invite_name));
          return;
        }

        // Trimmed, like the name. The checks run in order: empty, above maxSpace, zero.
        // maxSpace is in the same unit as bytesToUnitValue.
        final String space = spaceInput.getText().toString().trim();
        if(space.length() == 0) {
          ToastUtils.showWarningToast(activity, activity.getString(R.string.please_input_space));
          return;
        }

        try {
          // A non-numeric value, or one beyond int range, fails to parse and gets the same
          // too-large warning.
          if(Integer.parseInt(space) > maxSpace) {
            ToastUtils.showWarningToast(activity, activity.getString(R.string.space_too_large));
            return;
          }
        } catch (NumberFormatException e) {
          ToastUtils.showWarningToast(activity, activity.getString(R.string.space_too_large));
          return;
        }

        // This parse cannot fail, because the check above already parsed the same text.
        if (Integer.parseInt(space) == 0) {
          ToastUtils.showWarningToast(activity, activity.getString(R.string.space_is_not_zero));
          return;
        }

        // Values go out as they passed the checks; space stays a string in the unit shown to the
        // user.
        if (submitListener != null) {
          submitListener.onSubmit(name, space, teamName, teamId);
        }

        // 隐藏键盘
        KeyboardUtils.hideKeyboard(v.getContext(), v);
      }
    };
  }

  public void setSubmitListener(SubmitListener submitListener) {
    this.submitListener = submitListener;
  }

  public void onDepartChosen(AllDepartsModel.SubDepart depart) {
    // A null department means the top level: the enterprise name with id "0", as loadAccountInfo
    // sets.
    if (depart == null) {
      teamNameView.setText(AccountManager.getInstance().getEnterprise().getEname());
      teamName = AccountManager.getInstance().getEnterprise().getEname();
      teamId = "0";
    } else {
      teamNameView.setText(depart.getDname());
      teamName = depart.getDname();
      teamId = depart.getDid();
    }
  }

  public interface SubmitListener {
    void onSubmit(String name, String space, String teamName, String teamId);
  }

}
