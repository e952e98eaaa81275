/*
 * Builds the main screen: a bottom tab bar kept in step with a ViewPager of pages. initView finds
 * the views, then builds the page list, then the tabs sized from that list, then the pager, and
 * last asks MediaService for an update check if that service is registered. The home page is
 * always first; the mine page is added only when MineService is registered and returns a fragment.
 * Selecting a tab moves the pager, and swiping the pager moves the tab. Leaving with back needs
 * two presses within two seconds.
 */
package net.sytavex.homepage.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseUI.entity.TabEntity;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.media.MediaService;
import com.luojilab.componentservice.mine.MineService;
import com.luojilab.router.facade.annotation.RouteNode;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.homepage.R;
import net.sytavex.homepage.fragment.HomePageFragment;

@RouteNode(path = "/main", desc = "homepage主页")
public class HomePageActivity extends BaseActivity {

    private static final String TAG = "home_page_MainActivity";
    /**
     * These three arrays are indexed together and must keep the same length and order. The tab
     * count comes from the number of fragments, so a missing mine page has no tab.
     */
    private static final int[] TAB_NAME = {R.string.class_service, R.string.mine};
    private static final int[] TAB_UNSELECTED_ICON = {R.mipmap.unselected_class_service, R.mipmap.unselected_me};
    private static final int[] TAB_SELECT_ICON = {R.mipmap.selected_class_service, R.mipmap.selected_me};
    private CommonTabLayout tab_bottom;
    private ViewPager vp;
    private List<Fragment> fragments;

    @Override
    protected int getLayoutResId() {
        return R.layout.hp_activity_homepage;
    }

    @Override
    protected void initView() {
        findView();
        // Must run before initTab and initVp, which both read fragments; findView must come first
        // because those steps use tab_bottom and vp.
        initFragments();
        initTab();
        initVp();
        checkUpdate();

    }

    private void checkUpdate() {
        Router router = Router.getInstance();
        // Services are looked up by simple class name; if none is registered, no update check
        // runs.
        if (router.getService(MediaService.class.getSimpleName()) != null) {
            MediaService service = (MediaService) router.getService(MediaService.class.getSimpleName());
            service.checkUpdate(this,false);
        }
    }

    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();

        }
        // The home page always sits at index 0, which getHomepageCurrentItem relies on.
        fragments.add(HomePageFragment.newInstance());
        Router router = Router.getInstance();
        // Without a registered MineService, or when it returns null, only the home page exists,
        // and one tab is built.
        if (router.getService(MineService.class.getSimpleName()) != null) {
            MineService mineService = (MineService) router.getService(MineService.class.getSimpleName());
            Fragment mineFragment = mineService.getMineFragment();
            if (mineFragment != null) {
                fragments.add(mineFragment);
            }
        }
    }

    private void initVp() {
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // Returns the size of fragments, or 0 while the list is null.
                return fragments == null ? 0 : fragments.size();
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the page changes by swiping.
                tab_bottom.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The limit equals the page count, so with two pages both stay alive when off screen.
        vp.setOffscreenPageLimit(fragments.size());
    }

    private void initTab() {
        ArrayList<CustomTabEntity> entities = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            // Index i reads all three arrays, so the page count must not exceed their length of
            // two.
            entities.add(new TabEntity(getSafeString(TAB_NAME[i]), TAB_SELECT_ICON[i], TAB_UNSELECTED_ICON[i]));
        }
        tab_bottom.setTabData(entities);
        tab_bottom.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Keeps the pager in step when a tab is tapped.
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * 获取课堂的当前item
     */
    public int getHomepageCurrentItem(){
        // Returns the home page's current item, or -1 when index 0 is not a HomePageFragment.
        Fragment fragment = fragments.get(0);
        if(fragment!=null&&fragment instanceof HomePageFragment){
            return ((HomePageFragment) fragment).getCurrentItem();
        }
        return -1;
    }

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    private void findView() {
        tab_bottom = findViewById(R.id.tab_bottom);
        vp = findViewById(R.id.vp);
    }

    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private long exitMillis;

    @Override
    public void onBackPressed() {
        long millis = System.currentTimeMillis();
        // For example, a press at time t shows the toast and stores t. A second press at t+1500 is
        // within 2000 ms and exits, while one at t+2500 shows the toast again and stores the new
        // time.
        if (millis - exitMillis > 2000) {
            ToastUtils.showShort(getSafeString(R.string.click_again_to_exit));
            exitMillis = millis;
        } else {
            super.onBackPressed();
        }
    }
}
