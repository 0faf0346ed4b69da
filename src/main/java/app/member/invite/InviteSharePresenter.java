/*
 * Drives the invite form that shares a member invitation with a space allocation and a team. The
 * constructor fills defaults from the current account and binds the views. When an InviteInfo is
 * given, it then overwrites the form with that info's values. bindDepart changes the team name and
 * id. The share button checks the name and space against the account's total space before passing
 * everything to the ShareListener.
 */
package app.member.invite;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.member.invite.departs.BelongDepartChooseActivity;

import app.core2.DisplayUtils;
import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.ToastUtils;
import app.common.util.KeyboardUtils;
import app.common.util.SizeFormatter;
import app.member.depart.DepartListResponse;
import app.member.depart.InviteInfo;

/**
 * 企业邀请功能presenter
 */

public class InviteSharePresenter {

    public Activity activity;
    public View rootView;
    public InviteInfo info;

    /**
     * teamName and teamId are what the share click sends. They start as the enterprise name and
     * "0", and fillInfo or bindDepart replace them.
     */
    public String teamName;
    public String totalSpaceGb;
    public int memberCount;
    /**
     * The account total after SizeFormatter.toUnitValue, truncated to int. It is the upper limit
     * the share click enforces.
     */
    public int maxSpace;
    public int perMemberSpace;
    public String teamId;

    public Button btnShare;
    public TextView textName;
    public EditText et_input_space;
    public EditText et_input1;

    public TextView tv_total_space;
    public ShareListener mListener;

    public InviteSharePresenter(Activity activity, View rootView) {
        this(activity, rootView, null);
    }

    /**
     * Order matters. loadDefault sets the fields that initView writes into the views, and fillInfo
     * then overwrites those views, so the given info wins over the defaults.
     */
    public InviteSharePresenter(Activity activity, View rootView, InviteInfo info) {
        this.activity = activity;
        this.rootView = rootView;
        this.info = info;
        loadDefault();
        initView();

        // The note view is shown only when no InviteInfo was given.
        if (this.info != null) {
            fillInfo();
            this.rootView.findViewById(R.id.tv_note).setVisibility(View.GONE);
        } else {
            this.rootView.findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
        }
    }

    public final void loadDefault() {
        teamName = AccountManager.getInstance().getAccountInfo().getEnterpriseName();
        totalSpaceGb = SizeFormatter.formatBytes(AccountManager.getInstance().getAccountInfo().getTotalSize());
        // getTotalUser is parsed as an int, so a non-numeric value throws during construction.
        memberCount = Integer.parseInt(AccountManager.getInstance().getAccountInfo().getTotalUser());

        maxSpace = (int) SizeFormatter.toUnitValue(AccountManager.getInstance().getAccountInfo().getTotalSize());
        // Integer division rounds down: maxSpace 100 with 3 members gives 33. Zero members gives 0
        // instead of dividing by zero.
        perMemberSpace = memberCount > 0 ? maxSpace / memberCount : 0;
        teamId = "0";
    }

    public final void initView() {
        et_input1 = (EditText) rootView.findViewById(R.id.et_input1);
        et_input_space = (EditText) rootView.findViewById(R.id.et_input_space);
        btnShare = (Button) rootView.findViewById(R.id.btn_share);
        textName = (TextView) rootView.findViewById(R.id.tv_team_name);
        tv_total_space = (TextView) rootView.findViewById(R.id.tv_total_space);

        if (teamName != null) {
            textName.setText(teamName);
        }
        if (totalSpaceGb != null) {
            tv_total_space.setText("\u5171" + totalSpaceGb + "G");
        }

        // The per-member default is filled in only when there is at least one member.
        if (totalSpaceGb != null && memberCount > 0) {
            et_input_space.setText(String.valueOf(perMemberSpace));
        }

        btnShare.setOnClickListener(createShareClickListener());

        rootView.findViewById(R.id.layout_team).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the department chooser with the current teamId.
                BelongDepartChooseActivity.startForResult(activity, teamId);
            }
        });

        final TextView tv_name3 = (TextView) rootView.findViewById(R.id.tv_name3);

        tv_name3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a 1080 px screen, a 200 px tv_name3 and 80 dp at density 3 (240 px)
                // leave 640 px for the team name.
                int maxWidth = DisplayUtils.getScreenWidth(App.getInstance())
                        - tv_name3.getWidth() - DisplayUtils.dp2px(App.getInstance(), 80.0F);
                // setMaxWidth asks for another layout pass, so it is applied only when the width
                // changes; otherwise each pass would start the next one without end.
                if (textName.getMaxWidth() != maxWidth) {
                    textName.setMaxWidth(maxWidth);
                }
            }
        });
    }

    public final View.OnClickListener createShareClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure with a toast: empty name,
                // empty space, space above maxSpace or not an integer, then zero space. With
                // maxSpace 100, "150" and "abc" both show the too-large message, and "0" shows the
                // zero message.
                final String name = et_input1.getText().toString().trim();
                if (name.length() == 0) {
                    ToastUtils.showSuccessText(activity, activity.getString(R.string.input_invite_name));
                    return;
                }

                final String space = et_input_space.getText().toString().trim();
                if (space.length() == 0) {
                    ToastUtils.showSuccessText(activity, activity.getString(R.string.please_input_space));
                    return;
                }
                // 不能超过团队总空间
                try {
                    if (Integer.parseInt(space) > maxSpace) {
                        ToastUtils.showSuccessText(activity, activity.getString(R.string.space_too_large));
                        return;
                    }
                } catch (NumberFormatException e) {
                    ToastUtils.showSuccessText(activity, activity.getString(R.string.space_too_large));
                    return;
                }
                // 不能0G
                if (Integer.parseInt(space) == 0) {
                    ToastUtils.showSuccessText(activity, activity.getString(R.string.space_is_not_zero));
                    return;
                }

                // Without a listener the input is checked but sent nowhere. Once every check
                // passes, the keyboard is hidden either way; a failed check leaves it open.
                if (mListener != null) {
                    mListener.onShare(name, space, teamName, teamId);
                }

                KeyboardUtils.hideSoftInput(view.getContext(), view);
            }
        };
    }

    public void setListener(ShareListener listener) {
        mListener = listener;
    }

    /**
     * Requires info to be non-null and initView to have run. getShareMessage must parse as a long.
     * It goes through the same SizeFormatter.toUnitValue used for the account total and is then
     * truncated to int. teamId and teamName are replaced, so a later share sends the info's
     * values.
     */
    public final void fillInfo() {
        et_input1.setText(info.getShareUrl());
        et_input_space.setText(Integer.toString((int) SizeFormatter.toUnitValue(Long.parseLong(info.getShareMessage()))));
        textName.setText(info.getShareIconUrl());

        btnShare.setText(R.string.save_modify);

        teamId = info.getShareQrCode();
        teamName = info.getShareIconUrl();
    }

    public void bindDepart(DepartListResponse.Department department) {
        // A null department resets to the enterprise name and teamId "0", the same defaults
        // loadDefault sets.
        if (department == null) {
            textName.setText(AccountManager.getInstance().getAccountInfo().getEnterpriseName());
            teamName = AccountManager.getInstance().getAccountInfo().getEnterpriseName();
            teamId = "0";
            return;
        }
        textName.setText(department.getDepartName());
        teamName = department.getDepartName();
        teamId = department.getDepartId();

    }

    /**
     * Receives the checked input: the trimmed name as message, the space text, and the current
     * team name and id.
     */
    public interface ShareListener {

        void onShare(String message, String space, String name, String teamId);
    }
}
