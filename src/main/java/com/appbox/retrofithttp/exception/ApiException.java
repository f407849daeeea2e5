/*
 * Checked exception carrying a request failure's message and its cause.
 */
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
