// Stand-in for rebus permission-utils (not served here): told whether every asked permission ended up granted.
package rebus.permissionutils;

public interface SimpleCallback {
    void result(boolean allPermissionsGranted);
}
