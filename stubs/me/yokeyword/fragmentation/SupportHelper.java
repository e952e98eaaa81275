// Stand-in for Fragmentation's SupportHelper: finds the top fragment of a stack and the one below it.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class SupportHelper {
    public static ISupportFragment getTopFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof ISupportFragment) return (ISupportFragment) fragments.get(i);
        }
        return null;
    }

    public static ISupportFragment getPreFragment(ISupportFragment fragment) {
        if (fragment == null) return null;
        List<Fragment> fragments = ((Fragment) fragment).getFragmentManager().getFragments();
        for (int i = fragments.indexOf(fragment) - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof ISupportFragment) return (ISupportFragment) fragments.get(i);
        }
        return null;
    }
}
