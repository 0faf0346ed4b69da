/*
 * Shows the signed-in user's unspent coupons in a pull-to-refresh list, routes user actions to a
 * RedEnvelopePresenter and renders what it reports back. onViewCreated builds the CouponAdapter,
 * the title, the refresh header and the paged recycler. Resuming starts the presenter, which loads
 * coupons, and pausing stops it. Pull-to-refresh and coupon clicks go to the presenter. Its
 * results come back through the RedEnvelopeView methods as a filtered list, an empty or error
 * message, toasts or a purchase prompt.
 */
package app.invite.redenvelope;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.PanPullHeader;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.ToastUtils;
import app.common.recycler.PagedRecyclerHelper;
import app.core2.ViewIdentifiers;
import app.invite.model.Coupon;
import app.invite.model.CouponList;
import app.mvp.status.MvpFragment;
import app.ui.dialog.DialogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;

/**
 * Lists unspent coupons. The presenter must be set through setPresenter before onResume or onPause runs,
 * because both call it directly.
 */
public final class RedEnvelopeFragment extends MvpFragment<RedEnvelopePresenter> implements RedEnvelopeView {
    /**
     * Set only through setPresenter; used by the lifecycle callbacks, the refresh listener and
     * coupon clicks.
     */
    public RedEnvelopePresenter presenter;
    /**
     * Created in onViewCreated only when a context exists; showRedEnvelopes refills it on each
     * successful load.
     */
    public CouponAdapter adapter;

    public RedEnvelopeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_red_envelope, container, false);
    }

    /**
     * Each resume starts a fresh load through presenter.start, and onPause stops any load still
     * pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        if (context != null) {
           // Adapts to the Kotlin callback type CouponAdapter expects: invoke forwards to
           // onCouponClicked and returns Unit, so each use click ends in presenter.useCoupon.
           class CouponClickHandler implements Function2<View, Coupon, Unit> {
                public final void onCouponClicked(View clickedView, Coupon coupon) {
                    presenter.useCoupon(coupon);
                }

                @Override
                public Unit invoke(View clickedView, Coupon coupon) {
                    this.onCouponClicked(clickedView, coupon);
                    return Unit.INSTANCE;
                }
            }

            this.adapter = new CouponAdapter(context, new CouponClickHandler());
            ((TitleBarLayout)getView().findViewById(ViewIdentifiers.titleBar))
                    .setTitle(getString(R.string.invite_my_red_envelope));
            ((SmoothRefreshLayout)getView().findViewById(ViewIdentifiers.swipeRefresh)).setHeaderView(new PanPullHeader(getActivity()));
            ((SmoothRefreshLayout)getView().findViewById(ViewIdentifiers.swipeRefresh)).setOnRefreshListener(new RefreshingListenerAdapter() {
                @Override
                public void onRefreshing() {
                    RedEnvelopeFragment.this.presenter.refresh();
                }
            });
            // Attaches the adapter to the activity's recyclerView with a vertical layout.
            PagedRecyclerHelper.Builder pagedRecyclerHelperBuilder = new PagedRecyclerHelper.Builder();
            pagedRecyclerHelperBuilder.bindRecyclerView(getActivity(), R.id.recyclerView);
            pagedRecyclerHelperBuilder.setDataAdapter(this.adapter);
            pagedRecyclerHelperBuilder.setOrientation(RecyclerView.VERTICAL);
            pagedRecyclerHelperBuilder.build(getContext());
        }
    }

    public void setPresenter(RedEnvelopePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // A true value changes nothing here; false ends the refresh header's animation.
        if (!isRefreshing) {
            ((SmoothRefreshLayout)getView().findViewById(ViewIdentifiers.swipeRefresh)).refreshComplete();
        }
    }

    @Override
    public void showToast(CharSequence msg, int location) {
        Context context = getContext();
        // Toasts are dropped once the fragment has no context.
        if (context != null) {
            ToastUtils.showWithType(context, msg, location);
        }

    }

    @Override
    public void showToastById(int msgId, int location) {
        showToast(getString(msgId), location);
    }

    @Override
    public void showErrorById(int errMsg) {
        this.showErrorMessage(getString(errMsg));
    }

    @Override
    public void showErrorMessage(CharSequence errMsg) {
        ((MultiStatusView)getView().findViewById(ViewIdentifiers.multiStatusView)).showErrorMessage(errMsg.toString());
    }

    @Override
    public void showEmptyMessage(int errMsg) {
        ((MultiStatusView)getView().findViewById(ViewIdentifiers.multiStatusView)).showEmptyMessage(getString(errMsg));
    }

    @Override
    public void showRedEnvelopes(CouponList redEnvelopes) {
        // Items are cleared first so each load replaces the list rather than appending to it.
        adapter.clearItems();

        // Only unspent coupons are listed
        Collection<Coupon> coupons = redEnvelopes.getCoupons();
        Collection<Coupon> destination = new ArrayList<>();
        Iterator<Coupon> iterator = coupons.iterator();

        while(iterator.hasNext()) {
            Coupon element = iterator.next();
            // Example: coupons with isSpend 1, 0, 0 leave two rows; when no entry is 0 the
            // presenter shows the empty message instead of calling this method.
            if (element.getIsSpend() == 0) {
                destination.add(element);
            }
        }

        adapter.addAllItems(destination);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void purchaseSpace() {
        // Accounts with auto-renew open the purchase page in a web view; others get a one-button
        // notice whose button only dismisses it.
        if (AccountManager.getInstance().isAutoRenew()) {
            Context context = getContext();
            if (context != null) {
                PayWebViewActivity.launch(context, "https://cloud.example/mapp/buy/mtype/ecs_android");
            }
        } else {
            DialogUtils.showSingleButtonDialog(getActivity(), getString(R.string.red_packet_wrong_space_tips), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

    }
}
