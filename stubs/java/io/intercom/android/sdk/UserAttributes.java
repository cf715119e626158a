// Stand-in for the Intercom Android SDK (not served here): user attributes holding what the app sets.
package io.intercom.android.sdk;

/**
 * Only these four values are kept, and nothing reads or sends them. Intercom's builder offers
 * more, such as company and custom attributes.
 */
public class UserAttributes {
    private final String email;
    private final String name;
    private final String userId;
    private final String phone;

    private UserAttributes(Builder builder) {
        this.email = builder.email;
        this.name = builder.name;
        this.userId = builder.userId;
        this.phone = builder.phone;
    }

    public static class Builder {
        private String email;
        private String name;
        private String userId;
        private String phone;

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(this);
        }
    }
}
