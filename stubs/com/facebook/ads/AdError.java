// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads;

/** Why an ad failed to load. */
public class AdError {

    private final String errorMessage;

    /**
     * Holds only a message; the SDK's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
