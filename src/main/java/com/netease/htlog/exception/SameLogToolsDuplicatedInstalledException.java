/*
 * Unchecked exception that carries the caller-supplied error text as its message.
 */
package com.netease.htlog.exception;

public class SameLogToolsDuplicatedInstalledException extends RuntimeException {
    public SameLogToolsDuplicatedInstalledException(String errorInfo) {
        super(errorInfo);
    }
}
