package com.quanora.cosmos.persistence.pojos;

/**
 * The errorMessage stays null when every observation was stored.
 */
public class InsertObservationResponse {

    private ErrorMessage errorMessage;

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
