package pdf.viewer.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.peacesoft.syrivan.R;

import java.io.File;

/**
 * Hands a downloaded PDF (saved under external storage, in PrintOrders/) to whatever viewer the
 * device has, through ACTION_VIEW on a content:// Uri of the app's FileProvider.
 */
public final class PdfOpener {

    private final Activity activity;

    public PdfOpener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Safe to call from any thread: the download task calls it from its background thread, so the
     * viewer is started on the UI thread. displayName titles the viewer intent. A missing file, a
     * finished activity or a device without a PDF viewer opens nothing; the last shows a toast.
     */
    public void open(final File file, final String displayName) {
        if (activity == null || file == null || !file.exists()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".pdf", file);
                intent.setDataAndType(uri, "application/pdf");
                intent.putExtra(Intent.EXTRA_TITLE, displayName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startViewer(intent);
            }
        });
    }

    private void startViewer(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.pdf_viewer_not_found), Toast.LENGTH_LONG).show();
        }
    }
}
