/* Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a sign-in service that was shut down: only the members app.account.AccountKitLogin calls. */
package com.facebook.accountkit;

public class AccountKitError {
    public enum Type {
        INTERNAL_ERROR(400, "Account Kit is not available");

        private final int code;
        private final String message;

        Type(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type type;

    public AccountKitError(Type type) {
        this.type = type;
    }

    public Type getErrorType() {
        return type;
    }
}
