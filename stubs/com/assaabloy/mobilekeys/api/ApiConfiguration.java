// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): the application's identity given at initialization.
package com.assaabloy.mobilekeys.api;

/**
 * Holds the id and description set on Builder; build() passes them on unchecked, so a value never
 * set stays null.
 */
public class ApiConfiguration {

    private final String applicationId;
    private final String applicationDescription;

    private ApiConfiguration(String applicationId, String applicationDescription) {
        this.applicationId = applicationId;
        this.applicationDescription = applicationDescription;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationDescription() {
        return applicationDescription;
    }

    public static class Builder {
        private String applicationId;
        private String applicationDescription;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public ApiConfiguration build() {
            return new ApiConfiguration(applicationId, applicationDescription);
        }
    }
}
