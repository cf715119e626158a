package pdf.viewer.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import com.peacesoft.syrivan.R;

import java.io.File;

/**
 * Hands a downloaded PDF to whatever viewer the device has, through ACTION_VIEW on a file:// Uri.
 * The app declares no FileProvider, so the file must sit where the viewer can read it (the PDFs
 * are written under external storage).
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
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.putExtra(Intent.EXTRA_TITLE, displayName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startViewer(intent);
            }
        });
    }

    private void startViewer(Intent intent) {
        // From API 24 on, an app targeting 24+ dies when a file:// Uri leaves the process. Without
        // a FileProvider the check is switched off only around this one start and restored at once.
        StrictMode.VmPolicy previousPolicy = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            previousPolicy = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.pdf_viewer_not_found), Toast.LENGTH_LONG).show();
        } finally {
            if (previousPolicy != null) {
                StrictMode.setVmPolicy(previousPolicy);
            }
        }
    }
}
