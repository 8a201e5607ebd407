/*
 * Empty marker event signalling that the login screen's close button was pressed.
 */
package com.netease.camera.loginRegister.event;

public class LoginActivityCloseButtonPressedEvent {
}
