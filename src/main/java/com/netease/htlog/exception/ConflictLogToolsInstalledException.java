/*
 * Unchecked exception whose message is the caller-supplied error text.
 */
package com.netease.htlog.exception;

public class ConflictLogToolsInstalledException extends RuntimeException {
    public ConflictLogToolsInstalledException(String errorInfo) {
        super(errorInfo);
    }
}
