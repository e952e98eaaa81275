/*
 * Routed screen that inflates its one layout and, when initView runs, points the layout's WebView
 * at the address passed in the launching intent.
 */
package net.sytavex.media.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.router.facade.annotation.RouteNode;

import net.sytavex.media.R;

/**
 * Shows the web page at "url"; its links open inside.
 */
@RouteNode(path = "/webdetail", desc = "网页")
public class WebDetailActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.media_act_web_detail;
    }

    @Override
    protected void initView() {
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        // Callers must put the page address under the extra key "url"; it is read with no
        // fallback.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
