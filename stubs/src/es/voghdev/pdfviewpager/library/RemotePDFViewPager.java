// Stand-in for pdfviewpager's RemotePDFViewPager (a PDF viewer not served by any registry): downloads the
// file at the URL into the app's cache and pages through it plainly, one page per screen (drawn with
// the platform's PdfRenderer, or, where a page cannot be drawn, the file's name and size). Own code.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class RemotePDFViewPager extends ViewPager {

    /**
     * The library's listener (DownloadFile.Listener) also has an onProgressUpdate callback; this
     * stub reports only success or failure and sends no download progress.
     */
    public interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);
    }

    public RemotePDFViewPager(Context context, String pdfUrl, Listener listener) {
        super(context);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String name = new File(new URL(pdfUrl).getPath()).getName();
                File file = new File(context.getCacheDir(), name.isEmpty() ? "report.pdf" : name);
                HttpURLConnection conn = (HttpURLConnection) new URL(pdfUrl).openConnection();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + conn.getResponseCode() + " " + pdfUrl);
                try (InputStream in = conn.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // Unlike the library, where the caller's onSuccess sets a PDFPagerAdapter on the
                // pager, this stub sets its own page adapter before calling onSuccess, so an
                // adapter the caller sets there replaces it.
                main.post(() -> {
                    show(file);
                    listener.onSuccess(pdfUrl, file.getAbsolutePath());
                });
            } catch (Exception e) {
                main.post(() -> listener.onFailure(e));
            }
        }).start();
    }

    private void show(File file) {
        List<View> pages = new ArrayList<>();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView iv = new ImageView(getContext());
                iv.setImageBitmap(bitmap);
                pages.add(iv);
            }
        } catch (Throwable t) {
            pages.clear();
        }
        if (pages.isEmpty()) {
            TextView tv = new TextView(getContext());
            tv.setText(file.getName() + "\n" + file.length() + " bytes");
            pages.add(tv);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
