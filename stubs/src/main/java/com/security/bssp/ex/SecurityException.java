// Stand-in for the certificate library's com.security.bssp.ex.SecurityException.
package com.security.bssp.ex;

public class SecurityException extends Exception {
    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
