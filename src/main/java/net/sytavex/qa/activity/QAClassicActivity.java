/*
 * Hosts QAClassicFragment on a screen whose top bar shows the classic Q&A title and finishes the
 * activity when its left button is tapped. initView sets up the bar first, then adds a new
 * fragment instance to the container under a fixed tag and commits the transaction.
 */
package net.sytavex.qa.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;

import net.sytavex.qa.R;
import net.sytavex.qa.fragment.QAClassicFragment;

public class QAClassicActivity extends BaseActivity {


    private TopBar topBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.qa_history;
    }

    @Override
    protected void initView() {
        findView();
        showClassic();
    }

    private void showClassic() {
        Fragment fragment = QAClassicFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "QAClassicFragment")
                .show(fragment).commit();
    }

    private void findView() {
        topBar = findViewById(R.id.topBar);
        topBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topBar.setCenterText(getSafeString(R.string.classic_qa));
    }
}
