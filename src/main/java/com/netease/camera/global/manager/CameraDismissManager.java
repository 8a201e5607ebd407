package com.netease.camera.global.manager;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.SystemAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.homePage.event.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one alert for a device error response and waits for the user to confirm. If a listener is
 * registered, the error code goes to that listener; otherwise every activity above TabHomeActivity
 * is finished and a refresh event is posted. On KitKat and newer the alert is a system-level
 * dialog guarded by a single flag. On older versions it is a fragment dialog added to the top
 * activity, guarded per activity simple name so each activity has at most one open at a time.
 */
public class CameraDismissManager {

    private static CameraDismissManager manager;
    /**
     * Only one listener is kept, so registering replaces the previous one.
     */
    private DialogConfirmListener mDialogListener;
    private boolean isDialogAlreadyShow = false;
    private Map<String, Boolean> mAlreadyShowActivity;

    private CameraDismissManager() {
        mAlreadyShowActivity = new HashMap<>();
    }

    public static CameraDismissManager getInstance() {
        if (manager == null) {
            manager = new CameraDismissManager();
        }
        return manager;
    }

    public void registerDialogListener(DialogConfirmListener listener) {
        mDialogListener = listener;
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public void unRegisterDialogLister(DialogConfirmListener listener) {
        mDialogListener = null;
    }

    /**
     * 设备解绑处理
     *
     * @param error
     */
    public void cameraDismissProcess(VolleyError error) {
        String errorMsg = ErrorProcessor.getErrorMsg(error);
        // The error must be an HttpDataError, otherwise this cast throws ClassCastException.
        int errorCode = ((HttpDataError) error).getErrorCode();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showAppDialog(errorMsg, errorCode);
        } else {
            // The top activity is read here and must be non-null. The overload below also casts it
            // to FragmentActivity.
            showAppDialog(errorMsg, ActivityManager.getInstance().getTopActivity().getClass().getSimpleName(), errorCode);
        }
    }


    private void showAppDialog(String errorMsg, final int errorCode) {
        // Later calls are ignored while this flag is set. The flag is cleared only in the confirm
        // callback.
        if (!isDialogAlreadyShow) {
            isDialogAlreadyShow = true;
            SystemAlertDialog dialog = new SystemAlertDialog();
            dialog.create(null, errorMsg, CamApplication.Instance().getResources().getString(R.string.dialog_confim), new SystemAlertDialog.OnClickListener() {
                @Override
                public void onConfirmButtonClicked() {
                    if (mDialogListener == null) {
                        ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());
                        EventBus.getDefault().post(new RefreshEvent(true));
                    } else {
                        mDialogListener.confirmButtonPressed(errorCode);
                    }
                    isDialogAlreadyShow = false;
                }
            });
            dialog.show();
        }
    }

    private void showAppDialog(final String errorMsg, final String classSimpleName, final int errorCode) {
        // A missing entry or false lets the dialog show; true means this activity already has one
        // open.
        if (mAlreadyShowActivity.get(classSimpleName) == null || !mAlreadyShowActivity.get(classSimpleName)) {
            mAlreadyShowActivity.put(classSimpleName, true);
            final FragmentActivity activity = (FragmentActivity) ActivityManager.getInstance().getTopActivity();
            final NormalAlertDialog dialog = new NormalAlertDialog();
            dialog.setNormalAlertDialog("", errorMsg, activity.getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
                @Override
                public void onNormalAlertComplete() {
                    if (mDialogListener == null) {
                        ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());
                        EventBus.getDefault().post(new RefreshEvent(true));
                    } else {
                        mDialogListener.confirmButtonPressed(errorCode);
                    }
                    // The entry is reset before dismissing so that the next error in this activity
                    // can show a dialog again.
                    mAlreadyShowActivity.put(classSimpleName, false);
                    dialog.dismiss();
                }
            });
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "cameraDismissedDialog");
            // Unlike commit, this does not throw when the activity has already saved its instance
            // state.
            transaction.commitAllowingStateLoss();
        }
    }


    public interface DialogConfirmListener {
        void confirmButtonPressed(int errorCode);
    }

}
