/*
 * Declares a public class that has no fields or methods.
 */
package com.netease.camera.global.manager;

public class NonLoginRedirectManager {
}
