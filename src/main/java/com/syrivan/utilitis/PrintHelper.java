/*
 * Prints the page shown in a WebView through the system print service. The package-private fields
 * context, webView and jobName must be set before the page finishes loading, because the inner
 * Client reads them in onPageFinished. Below KitKat it stops; otherwise it builds a print adapter
 * from the WebView and starts a job with default attributes.
 */
package com.syrivan.utilitis;

import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * PrintHelper prints the page loaded in a WebView through the system print service.
 *
 */
public final class PrintHelper {

    Context context;
    WebView webView;
    String jobName;

    /**
     * Contain all print result codes
     *
     */
    public static final class ResultCode {
        /**
         * The four codes are 1 to 4, and VALUES lists them in that order.
         */
        public static final int PRINT_STARTED = 1;

        public static final int PRINT_UNSUPPORTED = 2;

        public static final int PRINT_FAILED = 3;

        public static final int PRINT_PENDING = 4;

        protected ResultCode() {
        }

        private static final int[] VALUES = {PRINT_STARTED, PRINT_UNSUPPORTED,
                PRINT_FAILED, PRINT_PENDING};
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            try {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    int result = ResultCode.PRINT_UNSUPPORTED;
                    return;
                }

                PrintManager printManager = (PrintManager) context
                        .getSystemService(Context.PRINT_SERVICE);

                // On API 21 and above the overload that takes the job name is used; older levels
                // use the deprecated no-argument one.
                @SuppressWarnings("deprecation")
                PrintDocumentAdapter printAdapter = (Build.VERSION.SDK_INT >= 21) ? webView
                        .createPrintDocumentAdapter(jobName) : webView
                        .createPrintDocumentAdapter();

                PrintAttributes.Builder builder = new PrintAttributes.Builder();

                // An empty PrintAttributes.Builder lets the print dialog choose paper, colour and
                // margins.
                PrintJob printJob = printManager.print(jobName, printAdapter,
                        builder.build());
                List<PrintJob> jobs = printManager.getPrintJobs();
                jobs.add(printJob);

                int result = ResultCode.PRINT_STARTED;

                return;

            } catch (Exception ex) {

                int result = ResultCode.PRINT_FAILED;
                // Any exception in the print setup is logged under tag "PrintHelper" and the
                // method returns normally.
                Log.e("PrintHelper", "Print setup failed", ex);
            }
        }

    }

}
