/*
 * Fills a tab strip and a ViewPager of child fragments for a fragment that has no top bar.
 * onViewCreated calls initView before the superclass's lazy-load step, so the tabs and pages exist
 * before any lazyLoad runs. The tabs and the pages come from two separate lists, which must line
 * up by index, and the pages are served by a FragmentPagerAdapter on the child fragment manager.
 */
package com.luojilab.component.basiclib.baseUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.luojilab.component.basiclib.R;
import com.luojilab.component.basiclib.baseUI.entity.TabEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over pages, without a top bar. The subclass's layout includes layout_no_top_bar_tab, whose
 * tab strip and pager this fills from getFragments and then getTabNames once the view exists.
 */
public abstract class BaseNoTopBarTabLayoutFragment extends LazyFragment {
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    protected abstract List<Fragment> getFragments();

    protected abstract List<String> getTabNames();

    protected abstract ViewPager.OnPageChangeListener getViewPagerChangeListener();

    protected abstract OnTabSelectListener getTabSelectListener();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before super because the superclass may call lazyLoad right away, and by then the
        // views must be bound.
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initView(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.vp_tab_layout);
        final List<Fragment> fragments = getFragments();
        ArrayList<CustomTabEntity> entities = new ArrayList<>();
        for (String name : getTabNames()) {
            // Each tab gets only its name; both icon ids are 0.
            entities.add(new TabEntity(name, 0, 0));
        }
        tabLayout.setTabData(entities);
        tabLayout.setOnTabSelectListener(getTabSelectListener());
        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // The tab and the page stay in step only through the two listeners the subclass returns;
        // nothing else here links them.
        viewPager.addOnPageChangeListener(getViewPagerChangeListener());
    }

    @Override
    protected void lazyLoad() {
    }

    protected ViewPager getViewPager() {
        return viewPager;
    }

    protected CommonTabLayout getTabLayout() {
        return tabLayout;
    }
}
