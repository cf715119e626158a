// Stand-in for rebus permission-utils (not served here): a small working permission request. ask() really asks
// Android (ActivityCompat.requestPermissions / Fragment.requestPermissions, request code = key), handleResult()
// reads the grant results, offers askAgain through the AskAgainCallback, and reports to the callbacks.
package rebus.permissionutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class PermissionManager {
    /** Request code used when key(int) is not called. Fragment request codes must fit in 16 bits. */
    private static final int DEFAULT_KEY = 100;

    /** Requests waiting for their onRequestPermissionsResult, by request code (main thread only). */
    private static final Map<Integer, PermissionManager> PENDING = new HashMap<>();

    private int key = DEFAULT_KEY;
    private final LinkedHashSet<PermissionEnum> permissions = new LinkedHashSet<>();
    private boolean askAgain;
    private AskAgainCallback askAgainCallback;
    private SimpleCallback simpleCallback;
    private FullCallback fullCallback;

    // Where the request was made from: an Activity or a support Fragment.
    private Activity activity;
    private Fragment fragment;

    private final ArrayList<PermissionEnum> granted = new ArrayList<>();
    private final ArrayList<PermissionEnum> denied = new ArrayList<>();
    private final ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
    private final ArrayList<PermissionEnum> asked = new ArrayList<>();

    /** Starts a new request. */
    public static PermissionManager Builder() {
        return new PermissionManager();
    }

    public PermissionManager key(int key) {
        this.key = key;
        return this;
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        for (PermissionEnum permission : permissions) {
            if (permission != null) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    public PermissionManager permissions(ArrayList<PermissionEnum> permissions) {
        for (PermissionEnum permission : permissions) {
            if (permission != null) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    public PermissionManager askAgain(boolean askAgain) {
        this.askAgain = askAgain;
        return this;
    }

    public PermissionManager askAgainCallback(AskAgainCallback askAgainCallback) {
        this.askAgainCallback = askAgainCallback;
        return this;
    }

    public PermissionManager callback(SimpleCallback simpleCallback) {
        this.simpleCallback = simpleCallback;
        return this;
    }

    public PermissionManager callback(FullCallback fullCallback) {
        this.fullCallback = fullCallback;
        return this;
    }

    public void ask(Activity activity) {
        this.activity = activity;
        this.fragment = null;
        start();
    }

    public void ask(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
        start();
    }

    /** Call from Activity.onRequestPermissionsResult. */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(requestCode, permissions, grantResults);
    }

    /** Call from Fragment.onRequestPermissionsResult. */
    public static void handleResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(requestCode, permissions, grantResults);
    }

    private static void dispatch(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager request = PENDING.remove(requestCode);
        if (request != null) {
            request.onResult(permissions, grantResults);
        }
    }

    private void start() {
        granted.clear();
        denied.clear();
        deniedForever.clear();
        asked.clear();
        asked.addAll(permissions);

        Context context = context();
        List<PermissionEnum> toRequest = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (context != null && PermissionUtils.isGranted(context, permission)) {
                granted.add(permission);
            } else {
                toRequest.add(permission);
            }
        }
        request(toRequest);
    }

    private Context context() {
        if (activity != null) {
            return activity;
        }
        return fragment != null ? fragment.getActivity() : null;
    }

    /** Asks Android for the given permissions, or reports at once when there is nothing (left) to ask. */
    private void request(List<PermissionEnum> toRequest) {
        if (toRequest.isEmpty()) {
            deliver();
            return;
        }
        String[] names = new String[toRequest.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = toRequest.get(i).toString();
        }
        if (activity != null) {
            PENDING.put(key, this);
            ActivityCompat.requestPermissions(activity, names, key);
        } else if (fragment != null && fragment.isAdded()) {
            PENDING.put(key, this);
            fragment.requestPermissions(names, key);
        } else {
            // Nothing to ask from (fragment not attached): the permissions stay denied.
            denied.addAll(toRequest);
            deliver();
        }
    }

    private void onResult(String[] names, int[] results) {
        if (names == null || results == null || names.length == 0 || results.length == 0) {
            // The request was interrupted: whatever is not granted counts as denied.
            for (PermissionEnum permission : permissions) {
                if (!granted.contains(permission) && !denied.contains(permission) && !deniedForever.contains(permission)) {
                    denied.add(permission);
                }
            }
            deliver();
            return;
        }
        for (int i = 0; i < names.length && i < results.length; i++) {
            PermissionEnum permission = PermissionEnum.ofManifestPermission(names[i]);
            if (permission == null) {
                continue;
            }
            granted.remove(permission);
            denied.remove(permission);
            deniedForever.remove(permission);
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (shouldShowRationale(names[i])) {
                denied.add(permission);
            } else {
                // Denied and Android will not show its dialog again ("don't ask again").
                deniedForever.add(permission);
            }
        }

        if (askAgain && askAgainCallback != null && !denied.isEmpty()) {
            askAgainCallback.showRequestPermission(new AskAgainCallback.UserResponse() {
                private boolean answered;

                @Override
                public void result(boolean again) {
                    if (answered) {
                        return;
                    }
                    answered = true;
                    if (again) {
                        List<PermissionEnum> retry = new ArrayList<>(denied);
                        denied.clear();
                        request(retry);
                    } else {
                        deliver();
                    }
                }
            });
        } else {
            deliver();
        }
    }

    private boolean shouldShowRationale(String permission) {
        if (activity != null) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return fragment != null && fragment.shouldShowRequestPermissionRationale(permission);
    }

    private void deliver() {
        if (simpleCallback != null) {
            simpleCallback.result(denied.isEmpty() && deniedForever.isEmpty());
        }
        if (fullCallback != null) {
            fullCallback.result(new ArrayList<>(granted), new ArrayList<>(denied),
                    new ArrayList<>(deniedForever), new ArrayList<>(asked));
        }
    }
}
