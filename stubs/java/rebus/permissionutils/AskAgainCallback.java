// Stand-in for rebus permission-utils (not served here): asked to explain a denied permission; the app answers through UserResponse.
package rebus.permissionutils;

public interface AskAgainCallback {
    void showRequestPermission(UserResponse response);

    interface UserResponse {
        /** true asks Android again for the denied permissions; false ends the request with them denied. */
        void result(boolean askAgain);
    }
}
