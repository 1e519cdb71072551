/*
 * Stand-in for a member of the unpublished xades4j fork that MoLTAS was written against; written from its callers.
 */
package xades4j.providers;

/**
 * The data that the verification of a time-stamp token yields.
 */
public class TimeStampVerificationData {

    private ValidationData validationData;

    public TimeStampVerificationData(ValidationData validationData) {
        this.validationData = validationData;
    }

    /**
     * @return the validation data of the TSA certificate
     */
    public ValidationData getValidationData() {
        return validationData;
    }
}
