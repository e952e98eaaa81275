// Stand-in for Fragmentation's SupportActivity: the root fragment enters the support back stack,
// and back pops the stack until only the root is left, then closes the screen.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction().add(containerId, (Fragment) toFragment, tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
