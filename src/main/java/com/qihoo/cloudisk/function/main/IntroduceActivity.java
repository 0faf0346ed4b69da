/*
 * Shows a short run of full-screen introduction images that the user steps through by tapping.
 * initView picks the image list from the remote showImport setting and the account's admin flag,
 * hands it to the inner adapter, and installs that adapter on the pager. Each page's click
 * listener either jumps the pager to the next page without animation or, on the last page,
 * finishes the activity.
 */
package com.qihoo.cloudisk.function.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.NoScrollViewPager;

import app.config.RemoteConfigManager;
import app.cloud.client.feature.account.AccountManager;
import weltatro.account.model.UserDetail;

public class IntroduceActivity extends BaseActivity {

    public NoScrollViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce_app_activity);
        initView();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void initView() {
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        IntroducePagerAdapter adapter = new IntroducePagerAdapter();
        int showImport = RemoteConfigManager.getInstance().getShowImport();
        UserDetail userDetail = AccountManager.getInstance().getSettings();
        // A missing account detail counts as non-admin, so with showImport 1 such a user gets only
        // the two-image list.
        boolean isAdmin = userDetail != null ? userDetail.admin : false;
        // the first page is shown to everyone for 2, only to admins for 1
        if (showImport == 2 || (showImport == 1 && isAdmin)) {
            adapter.setPageImages(R.drawable.introduce1, R.drawable.introduce2, R.drawable.introduce3);
        } else {
            adapter.setPageImages(R.drawable.introduce2, R.drawable.introduce3);
        }
        viewPager.setAdapter(adapter);
    }

    public static NoScrollViewPager getViewPager(IntroduceActivity context) {
        return context.viewPager;
    }

    public class IntroducePagerAdapter extends PagerAdapter {

        /**
         * Starts empty, so getCount reports zero pages until setPageImages supplies resource ids;
         * the array length decides both the page count and which page is last.
         */
        public int[] pageImages = new int[0];

        public IntroducePagerAdapter() {
        }

        public void setPageImages(int... resIds) {
            this.pageImages = resIds;
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflated view is added to the container and returned as the page key, which
            // isViewFromObject matches by identity and destroyItem removes again.
            View view = LayoutInflater.from(IntroduceActivity.this).inflate(R.layout.introduce_view_item, container, false);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_introduce);
            iv.setImageResource(pageImages[position]);
            view.setBackgroundResource(R.color.transparent);
            container.addView(view);
            // With three images, taps on pages 0 and 1 move to pages 1 and 2, and a tap on page 2
            // closes the introduction; with two images, page 1 closes it.
            if(position == pageImages.length - 1){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroduceActivity.this.finish();
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewPager(IntroduceActivity.this).setCurrentItem( position + 1,false);
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }
}
