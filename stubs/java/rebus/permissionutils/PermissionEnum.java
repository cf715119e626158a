// Stand-in for rebus permission-utils (not served here): the permissions the app asks for, each carrying its real android.Manifest.permission string.
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    CALL_PHONE(Manifest.permission.CALL_PHONE),
    CAMERA(Manifest.permission.CAMERA),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String manifestPermission;

    PermissionEnum(String manifestPermission) {
        this.manifestPermission = manifestPermission;
    }

    /** The android.Manifest.permission string. */
    @Override
    public String toString() {
        return manifestPermission;
    }

    /** Maps a manifest permission string back to its constant; null when it is not one of these. */
    static PermissionEnum ofManifestPermission(String permission) {
        for (PermissionEnum value : values()) {
            if (value.manifestPermission.equals(permission)) {
                return value;
            }
        }
        return null;
    }
}
