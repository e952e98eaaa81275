/*
 * Builds a home screen whose tabs come from optional modules: getFragments asks the router for the
 * Q&A, homework and cloud disk services in that order. It keeps a tab only when the service is
 * registered and hands back a fragment, and it records that tab's name in tabNames at the same
 * time. Tab taps move the pager, and page changes move the tab strip and call showTab, which shows
 * the floating button only when the first page is the Q&A page. The button sends a logged-out user
 * to the token-expired route, and otherwise opens the quiz from page 0.
 */
package net.sytavex.homepage.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.luojilab.component.basiclib.baseUI.BaseNoTopBarTabLayoutFragment;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.componentservice.clouddisk.CloudDiskService;
import com.luojilab.componentservice.homework.HomeworkService;
import com.luojilab.componentservice.qa.QAService;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.homepage.R;

public class HomePageFragment extends BaseNoTopBarTabLayoutFragment {
    private AppCompatTextView tv_fab;
    /**
     * Shared state: getFragments rebuilds it, and getTabNames and showTab read it, so it stays
     * empty until getFragments has run.
     */
    private final List<String> tabNames = new ArrayList<>();

    public static Fragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.hp_fragment_home_page;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        tv_fab = rootView.findViewById(R.id.tv_fab);
        tv_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is routed to re-login with Constant.REQUEST_CODE_RE_LOGIN as
                // the request code, and the tap does nothing else.
                if (!UserDaoHelper.isLogin()) {
                    UIRouter.getInstance().openUri(getActivity(), "vvstu://account/tokenexpire", null, Constant.REQUEST_CODE_RE_LOGIN);
                    return;
                }
                // Only page 0 has an action; showTab hides the button on other pages, so they fall
                // through to the empty default.
                switch (getViewPager().getCurrentItem()) {
                    case 0:
                        UIRouter.getInstance().openUri(getActivity(), "vvstu://qa/quiz", null);
                        break;
                    default:
                        break;

                }
            }
        });

        // Sets the button's first visibility for the page the pager starts on.
        showTab();
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Cleared first so a repeat call does not append duplicate names, and a name is added only
        // next to its fragment, keeping both lists the same length and order. For example, with
        // only homework and cloud disk present, fragments has two entries and tabNames is
        // [homework, clouddisk], so page 0 is homework.
        tabNames.clear();
        Router router = Router.getInstance();
        // A service that is not registered, or one that returns a null fragment, just drops that
        // tab.
        if (router.getService(QAService.class.getSimpleName()) != null) {
            Object service = router.getService(QAService.class.getSimpleName());
            Fragment fragment = ((QAService) service).getQAFragment();
            if (fragment != null) {
                fragments.add(fragment);
                tabNames.add(getSafeString(R.string.qa));
            }
        }
        if (router.getService(HomeworkService.class.getSimpleName()) != null) {
            Object service = router.getService(HomeworkService.class.getSimpleName());
            Fragment fragment = ((HomeworkService) service).getHomeworkFragment();
            if (fragment != null) {
                fragments.add(fragment);
                tabNames.add(getSafeString(R.string.homework));
            }
        }
        if (router.getService(CloudDiskService.class.getSimpleName()) != null) {
            Object service = router.getService(CloudDiskService.class.getSimpleName());
            Fragment fragment = ((CloudDiskService) service).getCloudDiskFragment();
            if (fragment != null) {
                fragments.add(fragment);
                tabNames.add(getSafeString(R.string.clouddisk));
            }
        }

        return fragments;
    }

    @Override
    protected List<String> getTabNames() {
        // One name for each fragment that getFragments added, in the same order.
        return tabNames;
    }

    @Override
    protected ViewPager.OnPageChangeListener getViewPagerChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CommonTabLayout tabLayout = getTabLayout();
                if (tabLayout == null) {
                    return;
                }
                // Keeps the tab strip in step when the user swipes, then updates the button for
                // the new page.
                tabLayout.setCurrentTab(position);
                showTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    @Override
    protected OnTabSelectListener getTabSelectListener() {
        return new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                ViewPager viewPager = getViewPager();

                if (viewPager == null) {
                    return;
                }
                // Moving the pager fires onPageSelected above, which in turn updates the tab strip
                // and the button.
                viewPager.setCurrentItem(position);

            }

            @Override
            public void onTabReselect(int position) {

            }
        };
    }

    /**
     * Returns -1 when there is no pager, otherwise the pager's current index.
     */
    public int getCurrentItem() {
        ViewPager viewPager = getViewPager();
        if (viewPager == null) {
            return -1;
        }
        return viewPager.getCurrentItem();
    }

    /**
     * 显示或隐藏添加，取决于tab
     */
    public void showTab() {
        // Returns early when called before initView has found the button.
        if (tv_fab == null)
            return;
        // Page 0 is the Q&A page only when the Q&A module gave one.
        if (getViewPager().getCurrentItem() == 0 && tabNames.contains(getSafeString(R.string.qa))) {
            tv_fab.setVisibility(View.VISIBLE);
        } else {
            tv_fab.setVisibility(View.GONE);
        }
    }
}
