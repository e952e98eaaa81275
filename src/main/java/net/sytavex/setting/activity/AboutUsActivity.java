/*
 * Fills the title and version text. A tap on the website row opens the web detail page through the
 * router, passing Constant.WEB_ABOUT under the key "url".
 */
package net.sytavex.setting.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.AppUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;

import net.sytavex.setting.R;

/**
 * The app's name and version, and the about page on the web.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.pe_about_us;
    }

    @Override
    protected void initView() {
        TopBar topBar = findViewById(R.id.topBar);
        topBar.setCenterText(getSafeString(R.string.pe_about_us));
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.pe_version, AppUtils.getAppVersionName()));
        ((SuperTextView) findViewById(R.id.sv_website)).setOnSuperTextViewClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", Constant.WEB_ABOUT);
            // The page is opened by router URI, not by class, so whichever module registered the
            // "media" host handles it.
            UIRouter.getInstance().openUri(this, "vvstu://media/webdetail", bundle);
        });
    }
}
