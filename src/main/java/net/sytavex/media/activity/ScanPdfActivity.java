/*
 * Shows a remote PDF as a scroll of page images. initView builds an observer that appends one
 * ImageView per bitmap to the pages layout. A single callable then downloads the file and renders
 * it on an IO thread and delivers the bitmap list on the main thread. Any failure in either step
 * reaches onError, which only shows a toast.
 */
package net.sytavex.media.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.network.okhttp.OkHttpUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;

import net.sytavex.media.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the pdf at "url" under its "title" (route media/scanpdf): downloads it to the temp cache
 * and shows each page as a picture.
 */
public class ScanPdfActivity extends BaseActivity {
    private LinearLayout pages;

    @Override
    protected int getLayoutResId() {
        return R.layout.media_act_scan_pdf;
    }

    @Override
    protected void initView() {
        TopBar topBar = findViewById(R.id.topBar);
        topBar.setCenterText(getIntent().getStringExtra("title"));
        pages = findViewById(R.id.pages);
        final String url = getIntent().getStringExtra("url");
        DisposableObserver<List<Bitmap>> observer = new DisposableObserver<List<Bitmap>>() {
            @Override
            public void onNext(List<Bitmap> bitmaps) {
                // All pages arrive in one onNext after every page has rendered, so nothing appears
                // until the whole document is done.
                for (Bitmap bitmap : bitmaps) {
                    ImageView page = new ImageView(ScanPdfActivity.this);
                    // With the full width and wrapped height set below, this keeps each page at
                    // its aspect ratio.
                    page.setAdjustViewBounds(true);
                    page.setImageBitmap(bitmap);
                    pages.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort(getSafeString(R.string.media_pdf_fail));
            }

            @Override
            public void onComplete() {
            }
        };
        addDisposableObserver(observer);
        // download and render run in order inside the same callable, so a download failure never
        // reaches the renderer.
        Observable.fromCallable(() -> render(download(url)))
                .compose(RxSchedulers.<List<Bitmap>>io_main())
                .subscribe(observer);
    }

    private File download(String url) throws Exception {
        // The name is fixed, so each opened PDF overwrites the previous one in the temp cache.
        File file = new File(VVConfiguration.getTempCachePath(), "scan.pdf");
        try (Response response = OkHttpUtils.getPureOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
             FileOutputStream out = new FileOutputStream(file)) {
            // The output file is already created at this point. A 404, for example, throws "HTTP
            // 404", which ends in the failure toast.
            if (!response.isSuccessful()) throw new Exception("HTTP " + response.code());
            // The whole body is read into memory before writing.
            out.write(response.body().bytes());
        }
        return file;
    }

    private List<Bitmap> render(File file) throws Exception {
        List<Bitmap> bitmaps = new ArrayList<>();
        // Opened read-only. try-with-resources closes the renderer after the last page.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so the inner try closes each
                // page before the next is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Page sizes are in points and doubled here. A 612×792 page becomes 1224×1584
                    // pixels, about 7.8 MB at 4 bytes per pixel.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // A new bitmap is transparent, so white is filled in first to give pages
                    // without their own background a white sheet.
                    bitmap.eraseColor(Color.WHITE);
                    // With no clip and no transform, the page is scaled to fill the whole bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                }
            }
        }
        return bitmaps;
    }
}
