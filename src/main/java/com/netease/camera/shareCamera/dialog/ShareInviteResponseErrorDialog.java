package com.netease.camera.shareCamera.dialog;

import com.netease.camera.qrCodeCapture.dialog.QRcodeInvalidDialog;

/**
 * One-button dialog telling why a share invitation or request failed: the QR code screen's
 * message dialog. setMessage must be called before show.
 */
public class ShareInviteResponseErrorDialog extends QRcodeInvalidDialog {
}
