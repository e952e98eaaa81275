/*
 * Hosts a stack of cloud-disk folder fragments under one top bar, starting from the folder named
 * in the launching intent. initView finds the views, reads the intent extras, wires the listeners
 * and then loads the root CloudDiskDetailFragment, so folderid, clsid and title must be set before
 * that last step. The sort popup and the refresh paths act on whichever fragment is on top at that
 * moment. Back presses pop that stack and copy the previous fragment's title into the top bar.
 * Fragments call back through ICloudDiskDetailParent to update the title or to refresh lists.
 */
package net.sytavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.luojilab.component.basiclib.baseUI.BaseApplication;
import com.luojilab.component.basiclib.baseUI.BaseSupportActivity;
import com.luojilab.component.basiclib.baseView.TopBar;

import com.luojilab.component.basiclib.constant.Constant;
import java.util.List;

import me.yokeyword.fragmentation.SupportHelper;

import net.sytavex.clouddisk.R;
import net.sytavex.clouddisk.activity.SearchActivity;
import net.sytavex.clouddisk.base.BaseCloudDiskDetailFragment;
import net.sytavex.clouddisk.popwindow.SortDiskFilePopWindow;
import net.sytavex.fragment.CloudDiskDetailFragment;

public class CloudDiskDetailActivity extends BaseSupportActivity implements ICloudDiskDetailParent {

    /**
     * Filled from the intent; a missing int extra defaults to 0, and this value, clsid and title
     * are passed to the root fragment.
     */
    private int folderid;

    private int clsid;

    private String title;

    /**
     * Built lazily on the first tap of the sort icon and reused afterwards, so its offsets and
     * listener are set only once.
     */
    private SortDiskFilePopWindow popWindow;

    private View iv_sort;

    private TopBar topBar;

    private EditText et_search;

    @Override
    protected int getLayoutResId() {
        return R.layout.cl_cloud_disk_detail;
    }

    @Override
    protected void initView() {
        // Order matters: setListeners needs the views from findView and the title from
        // getIntentData, and the root fragment needs all three intent values.
        findView();
        getIntentData();
        setListeners();
        loadRootFragment(R.id.container, CloudDiskDetailFragment.newInstance(folderid, clsid, title));
    }

    private void getIntentData() {
        Intent intent = getIntent();
        folderid = intent.getIntExtra("folderid", 0);
        clsid = intent.getIntExtra("clsid", 0);
        title = intent.getStringExtra("title");
    }

    private void setListeners() {
        iv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow == null) {
                    popWindow = new SortDiskFilePopWindow(CloudDiskDetailActivity.this);
                    popWindow.setPopupGravity(Gravity.BOTTOM | Gravity.LEFT);
                    popWindow.setOffsetY((int) BaseApplication.getAppContext().getResources().getDimension(R.dimen.px20));
                    // Computed on the first tap, when the icon has been laid out; the X offset is
                    // the icon width minus a dimension resource.
                    popWindow.setOffsetX(iv_sort.getWidth() - getSafeDimen(R.dimen.px30));
                    popWindow.setOnCheckListener(new SortDiskFilePopWindow.OnCheckListener() {
                        @Override
                        public void onSortByTime() {
                            // Each sort callback looks up the top fragment at click time, so it
                            // acts on the folder now visible rather than the one shown when the
                            // popup was built.
                            BaseCloudDiskDetailFragment topFragment = getTopFragment();
                            if (topFragment != null) {
                                topFragment.sortByTime();
                            }
                        }

                        @Override
                        public void onSortByName() {
                            BaseCloudDiskDetailFragment topFragment = getTopFragment();
                            if (topFragment != null) {
                                topFragment.sortByName();
                            }
                        }
                    });
                }

                //更新选中状态
                String sortType = getTopFragment().getSortType();
                // Mirrors the top fragment's sort type in the popup: "20" checks option 1, "10"
                // checks option 0, and any other value leaves the previous check unchanged.
                if (sortType.equals("20")) {
                    popWindow.check(1);
                } else if (sortType.equals("10")) {
                    popWindow.check(0);
                }

                popWindow.showPopupWindow(iv_sort);
            }
        });

        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudDiskDetailActivity.this, SearchActivity.class);
                intent.putExtra("clsid", clsid);
                startActivity(intent);
            }
        });

        topBar.setCenterText(title);
    }

    private BaseCloudDiskDetailFragment getTopFragment() {
        // The cast assumes every fragment on this manager's stack is a
        // BaseCloudDiskDetailFragment.
        return (BaseCloudDiskDetailFragment) SupportHelper.getTopFragment(getSupportFragmentManager());
    }

    private BaseCloudDiskDetailFragment getPreFragment() {
        return (BaseCloudDiskDetailFragment) SupportHelper.getPreFragment(getTopFragment());
    }

    private void findView() {
        iv_sort = findViewById(R.id.iv_sort);
        topBar  = findViewById(R.id.topBar);
        et_search = findViewById(R.id.et_search);
    }

    @Override
    public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // With one entry left, popping would empty the container, so the activity finishes
        // instead.
        if (backStackEntryCount == 1) {
            finish();
        } else {
            // The title is read from the previous fragment before the pop, because after
            // super.onBackPressed that fragment becomes the top one.
            updatePreFolderTitle();
            super.onBackPressed();
        }
    }

    private void updatePreFolderTitle() {
        if (topBar == null) {
            return;
        }
        BaseCloudDiskDetailFragment preFragment = getPreFragment();
        if (preFragment != null) {
            String title = preFragment.getTitle();
            topBar.setCenterText(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CHOOSE_MYFILE needs only RESULT_OK, while REQUEST_GET_TEXT also needs a non-null
        // data intent; in both cases only the visible folder is refreshed.
        if (requestCode == Constant.REQUEST_CHOOSE_MYFILE && resultCode == Activity.RESULT_OK) {
            refreshTopFragment();
        } else if (requestCode == Constant.REQUEST_GET_TEXT && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra("result");
            refreshTopFragment();
        }
    }

    private void refreshTopFragment() {
        BaseCloudDiskDetailFragment topFragment = getTopFragment();
        if (topFragment != null) {
            topFragment.refresh();
        }
    }

    @Override
    public void updateTitle() {
        if (topBar == null) {
            return;
        }
        BaseCloudDiskDetailFragment fragment = getTopFragment();
        if (fragment != null) {
            topBar.setCenterText(fragment.getTitle());
        }
    }

    @Override
    public void refreshByFolderId(int folderId) {
        // Refreshes every BaseCloudDiskDetailFragment held by the manager, not only the top one;
        // fragments of other types are skipped, and a null list returns at once.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null) {
            return;
        }
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (fragment instanceof BaseCloudDiskDetailFragment) {
                BaseCloudDiskDetailFragment cloudDiskDetailFragment = (BaseCloudDiskDetailFragment) fragment;
                cloudDiskDetailFragment.refresh();
            }
        }
    }
}
