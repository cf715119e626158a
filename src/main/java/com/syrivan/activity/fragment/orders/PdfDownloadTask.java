/*
 * Downloads the printable PDF for OrderDetailFragment into the given file on AsyncTask's worker
 * thread. When the download completes, it dismisses the fragment's prefs and opens the file under
 * the name orderCode.pdf. Only the first URL passed to execute is used.
 */
package com.syrivan.activity.fragment.orders;

import android.os.AsyncTask;

import pdf.viewer.helper.PdfOpener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class PdfDownloadTask extends AsyncTask<String, Void, Void> {
    final OrderDetailFragment fragment;
    final File file;
    final PdfOpener pdfOpener;

    PdfDownloadTask(OrderDetailFragment fragment, File file, PdfOpener pdfOpener) {
        this.fragment = fragment;
        this.file = file;
        this.pdfOpener = pdfOpener;
    }

    @Override
    protected Void doInBackground(String... urls) {
        String url = urls[0];
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            int total;
            int downloaded = 0;
            // The nested try/finally blocks close the file, then the stream, then the connection,
            // even when reading throws.
            try {
                c.connect();
                InputStream is = c.getInputStream();
                try {
                    FileOutputStream f = new FileOutputStream(file);
                    try {
                        // Taken from the response header; it is -1 when the server sends no
                        // length.
                        total = c.getContentLength();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // Reads in 1024-byte chunks until read reports the end of the stream,
                        // counting every byte written.
                        while ((len = is.read(buffer)) > 0) {
                            downloaded += len;
                            f.write(buffer, 0, len);
                        }
                    } finally {
                        f.close();
                    }
                } finally {
                    is.close();
                }
            } finally {
                c.disconnect();
            }
            // Unknown content length counts as complete once the stream ends
            if (total < 0 || total == downloaded) {
                // When the byte count differs from the header, this block is skipped, so prefs
                // stays shown and the file is not opened.
                fragment.prefs.dismiss();
                pdfOpener.open(file, fragment.orderCode + ".pdf");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only calls super; the task publishes no progress.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
