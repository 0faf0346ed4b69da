package app.scan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cybezo.cv.model.ScanInfo;

import scan.session.ScanCallback;
import scan.session.ScanSession;
import scan.session.StringKey;

/**
 * The scanner's home page: the pages scanned so far (ScanSession) and the capture of new ones. A
 * captured picture goes to the session as a new page, and the corner editor opens on it.
 */
public class ScanListFragment extends BaseScanFragment {
    private ScanSession presenter;
    private ScanInfo from;
    private TextView countText;

    public static Fragment newInstance(ScanInfo from) {
        Fragment fragment = new ScanListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SCAN_INFO", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = ((ScanCallback) getActivity()).getSession();
        if (getArguments() != null) {
            from = getArguments().getParcelable("SCAN_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        countText = new TextView(inflater.getContext());
        countText.setText(presenter.resolve(presenter.getCount() > 0 ? StringKey.string_complete : StringKey.string_scanning));
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getCount() > 0) {
                    presenter.showPage(from);
                }
            }
        });
        return countText;
    }

    public ScanInfo getFrom() {
        return from;
    }
}
