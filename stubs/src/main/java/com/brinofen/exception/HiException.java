// Stand-in for the platform's com.brinofen.exception.HiException: an error with a code and its argument.
package com.brinofen.exception;

public class HiException extends Exception {
    private String code;

    public HiException(String message) {
        super(message);
    }

    public HiException(String code, String arg) {
        this(code, arg, null);
    }

    public HiException(String code, String arg, Throwable cause) {
        super("[" + code + "] " + arg, cause);
        this.code = code;
    }

    public HiException(Throwable cause) {
        super(cause);
    }

    public String getCode() {
        return code;
    }
}
