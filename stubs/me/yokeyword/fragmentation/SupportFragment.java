// Stand-in for Fragmentation's SupportFragment: onLazyInitView runs once, when the fragment is
// first shown; start puts a fragment over this one in its container and the back stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment implements ISupportFragment {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private boolean lazyInitDone;
    private Bundle savedState;

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        tryLazyInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryLazyInit();
    }

    private void tryLazyInit() {
        // Only onActivityCreated and onHiddenChanged reach this check, so a change of the
        // user-visible hint, as in a ViewPager, never triggers it, unlike the library.
        if (!lazyInitDone && !isHidden() && getUserVisibleHint()) {
            lazyInitDone = true;
            onLazyInitView(savedState);
        }
    }

    public void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public void start(ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getFragmentManager().beginTransaction().add(getId(), (Fragment) toFragment, tag).hide(this)
                .addToBackStack(tag).commit();
    }
}
