/*
 * Shows the enterprises the user can switch into and switches when one is tapped. onViewCreated
 * sets up the title bar, status view and adapter. Every onResume reloads the list from
 * EnterpriseApi and rebuilds the adapter with created enterprises under one header and joined ones
 * under another. Tapping an enterprise other than the current one calls CompanySwitcher. On
 * success the fragment removes itself, and on error code 40004 it reloads. The root view is kept
 * across view recreation and detached from any old parent before reuse.
 */
package galterix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.company.viewholder.CompanyItemHolder;
import com.qihoo.cloudisk.function.company.viewholder.TextViewHolder;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.fragment.BaseFragment;
import app.net.api.ResultCallback;
import app.log.LogHelper;
import app.cloud.client.feature.account.AccountManager;
import app.enterprise.EnterpriseApi;
import app.common.recycler.PagedRecyclerHelper;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.ui.group.GroupedListAdapter;
import enterprise.EnterpriseSummary;
import enterprise.EnterpriseSummary.Member;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 切换空间页面.
 */

public class CompanyListFragment extends BaseFragment {

    /**
     * Kept so that onCreateView returns the same view tree when the fragment's view is recreated.
     * initViews also binds the RecyclerView through it.
     */
    public View rootView;

    public MultiStatusView statusView;

    public CompanyListAdapter adapter;

    public TitleBarLayout titleBar;

    /**
     * Records whether the created-enterprise header was added during the current load. It is reset
     * at the start of each successful response.
     */
    public boolean headerAdded = false;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering uses slide_right_in and leaving uses slide_right_out. transit and nextAnim are
        // ignored.
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        } else {
            return AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            View view = inflater.inflate(R.layout.company_list_fragment, container, false);
            rootView = view;
        } else {
            // A reused view may still be attached to its previous container. Removing it first
            // avoids returning a view that already has a parent, which ViewGroup rejects with an
            // exception when the view is added again.
            ViewParent p = rootView.getParent();
            if (null != p) {
                ((ViewGroup) p).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. statusView and adapter are assigned in initViews from
        // onViewCreated, which runs before onResume.
        loadCompanies();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void onItemClick(RecyclerView.ViewHolder v) {
        // Header rows use TextViewHolder, so only CompanyItemHolder rows can start a switch.
        if (!(v instanceof CompanyItemHolder)) {
            return;
        }
        final Member data = ((CompanyItemHolder) v).getData();
        // Tapping the enterprise whose eid matches the current user id does nothing.
        if (AccountManager.getInstance().getUserId().equals(data.eid)) {
            return;
        }

        CompanySwitcher.switchCompany(getActivity(), data.eid, false
                , new CompanySwitcher.SwitchCallback() {
                    @Override
                    public void onSuccess() {
                        // After a successful switch the fragment removes itself through its parent
                        // fragment manager.
                        FragmentTransaction fragmentTransaction = CompanyListFragment.this.getParentFragmentManager().beginTransaction();
                        fragmentTransaction.remove(CompanyListFragment.this);
                        fragmentTransaction.commit();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
                , new CompanySwitcher.SwitchErrorListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        // Only error code 40004 refreshes the list. Other errors leave the list as
                        // it is, and the switcher has already shown a toast.
                        if (40004 == errorCode) {
                            loadCompanies();
                        }
                    }
                });
    }

    public final void loadCompanies() {
        // The loading state stays until the callback switches to content or to the error view.
        statusView.showLoading();
        EnterpriseApi.getInstance().getEnterpriseList(
                AccountManager.getInstance().getEmail()
                , AccountManager.getInstance().getUserId()
                , new ResultCallback<EnterpriseSummary>() {
                    @Override
                    public void onSuccess(EnterpriseSummary enterpriseSummary) {
                        // Each success clears the adapter and rebuilds it, so repeated loads from
                        // onResume do not duplicate rows.
                        headerAdded = false;
                        adapter.clearAll();
                        statusView.showContent();

                        // The owned, overdue and unpaid lists are emitted in that order, and null
                        // or empty ones are dropped. The first non-empty list adds the single
                        // "created" header that all three share. For example, owner empty, overdue
                        // with 2 and notPay with 1 give one header followed by three items.
                        Observable.just(enterpriseSummary.owner
                                , enterpriseSummary.overdue
                                , enterpriseSummary.notPay)
                                .filter(new Func1<ArrayList<Member>, Boolean>() {
                                    @Override
                                    public Boolean call(ArrayList<Member> list) {
                                        return null != list && list.size() > 0;
                                    }
                                })
                                .flatMap(new Func1<ArrayList<Member>, Observable<Member>>() {
                                    @Override
                                    public Observable<Member> call(ArrayList<Member> list) {
                                        if (!CompanyListFragment.this.headerAdded) {
                                            CompanyListFragment.this.adapter.addGroupItem("Group1", 1
                                                    , getString(R.string.created_enterprise), false);
                                            CompanyListFragment.this.headerAdded = true;
                                        }
                                        return Observable.from(list);
                                    }
                                }).subscribe(new Action1<Member>() {
                            @Override
                            public void call(Member rs) {
                                LogHelper.debug(rs.eid + "  name:" + rs.name);
                                CompanyListFragment.this.adapter.addGroupItem("Group2", 2, rs, false);
                            }
                        });

                        // Joined enterprises get their own header only when the list is non-empty.
                        // Both pipelines run synchronously on subscribe with no scheduler, so the
                        // joined section always follows the created one.
                        Observable.just(enterpriseSummary.member)
                                .filter(new Func1<ArrayList<Member>, Boolean>() {
                                    @Override
                                    public Boolean call(ArrayList<Member> members) {
                                        return null != members && members.size() > 0;
                                    }
                                })
                                .flatMap(new Func1<ArrayList<Member>, Observable<Member>>() {
                                    @Override
                                    public Observable<Member> call(ArrayList<Member> members) {
                                        CompanyListFragment.this.adapter.addGroupItem("Group3", 1
                                                , getString(R.string.joined_enterprise), false);
                                        return Observable.from(members);
                                    }
                                }).subscribe(new Action1<Member>() {
                            @Override
                            public void call(Member join) {
                                CompanyListFragment.this.adapter.addGroupItem("Group4", 2, join, false);
                            }
                        });

                        // A canCreateMore of 0 hides the right title button, and any other value
                        // shows it.
                        if (enterpriseSummary.canCreateMore == 0) {
                            titleBar.hideRightButton();
                        } else {
                            titleBar.showRightButton();
                        }
                    }

                    @Override
                    public boolean onFailure(int errorCode, String message) {
                        // Tapping the error view retries the whole load.
                        statusView.showErrorWithListener(R.drawable.cloud_status_error, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CompanyListFragment.this.loadCompanies();
                            }
                        });
                        return true;
                    }
                });
    }

    public void initViews() {
        titleBar = (TitleBarLayout) findView(R.id.title_bar);
        titleBar.setTitle("\u5207\u6362\u7a7a\u95f4");
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        statusView = (MultiStatusView) findView(R.id.company_list_multi_status_view);
        RecyclerView recyclerView = (RecyclerView) this.findView(R.id.company_list_recycler_view);

        adapter = new CompanyListAdapter(getContext());
        adapter.setShowDivider(false);
        // The helper binds the RecyclerView found by id under rootView as a single-column vertical
        // list backed by this adapter.
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();

        builder.bindRecyclerView(this.rootView, R.id.company_list_recycler_view);
        builder.setSpanCount(1);
        builder.setOrientation(RecyclerView.VERTICAL);
        builder.setDataAdapter(adapter);
        // Each holder passed to onAttached is forwarded to onItemClick, which ignores anything
        // that is not a company item.
        builder.setAttachListener(new PagedRecyclerHelper.OnAttachListener() {
            @Override
            public void onAttached(RecyclerView.ViewHolder v) {
                CompanyListFragment.this.onItemClick(v);
            }
        });

        builder.build(getContext());
    }

    /**
     * viewType 1 maps to the header layout with TextViewHolder, and viewType 2 maps to the company
     * item layout with CompanyItemHolder. loadCompanies passes these numbers to addGroupItem.
     */
    @ItemViews({@ItemView(
            holder = TextViewHolder.class,
            layout = R.layout.company_list_header,
            viewType = 1
    ), @ItemView(
            holder = CompanyItemHolder.class,
            layout = R.layout.company_list_item,
            viewType = 2
    )})
    public class CompanyListAdapter extends GroupedListAdapter {

        public CompanyListAdapter(Context context) {
            super(context);
        }
    }
}
