// Stand-in for pdfviewpager's RemotePDFViewPager (a PDF viewer not served by any registry): downloads the
// file at the URL into the app's cache and pages through it plainly, one page per screen (drawn with
// the platform's PdfRenderer, or, where a page cannot be drawn, the file's name and size).
// Own code, only the members this project calls.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RemotePDFViewPager extends ViewPager {

    public interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> pages = new ArrayList<>();

    public RemotePDFViewPager(Context context, final String pdfUrl, Listener listener) {
        super(context);
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(pdfUrl);
            }
        }).start();
    }

    private void download(final String pdfUrl) {
        try {
            String name = Uri.parse(pdfUrl).getLastPathSegment();
            final File file = new File(getContext().getCacheDir(), TextUtils.isEmpty(name) ? "report.pdf" : name);
            HttpURLConnection conn = (HttpURLConnection) new URL(pdfUrl).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode() + " " + pdfUrl);
            final int total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n, done = 0;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    final int d = done += n;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(d, total);
                        }
                    });
                }
            } finally {
                conn.disconnect();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(file);
                    listener.onSuccess(pdfUrl, file.getAbsolutePath());
                }
            });
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        }
    }

    private void show(File file) {
        pages.clear();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
                        Bitmap.Config.ARGB_8888);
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
            tv.setGravity(Gravity.CENTER);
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
