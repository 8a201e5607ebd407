/*
 * Shows the address a verification email is sent to, sends that email once when the screen opens,
 * and offers a resend button limited by a 60-second countdown. onCreate inflates the layout, and
 * initContent binds the views, sets the resend listener, creates sendEmailAction and colors the
 * address tip. sendActivationEmail then keeps the layout hidden behind the waiting indicator until
 * the first reply. Each resend starts the countdown and sends again, and a failed resend ends the
 * countdown early. onDestroy cancels the action and the timer.
 */
package com.netease.camera.accountCenter.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.actions.SendEmailAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.TimeCountUtil;
import com.netease.camera.global.util.ToastUtil;

public class MailVerificationActivity extends BaseActivity {

    private TextView emailAddressView;
    private TextView emailTipView;
    private Button resendButton;
    /**
     * Taken from EMAIL_ADDRESS and used only for the tip text; both send paths read the extra
     * again.
     */
    private String emailAddress;

    /**
     * Created on the first resend and reused for every later one.
     */
    private TimeCountUtil resendTimer;

    /**
     * send activation email action
     */
    private SendEmailAction sendEmailAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated here so the root view can be passed to sendActivationEmail, which hides and
        // shows it.
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_mailverification, null);
        setLayout(layout);
        setTitle(R.string.personalcenter_verificationmail_tittle);

        initContent();
        // Must come after initContent, because the send uses sendEmailAction and the callbacks
        // write to emailTipView.
        sendActivationEmail(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the action's pending sends and the countdown along with the activity.
        sendEmailAction.cancel();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    private void initContent() {
        bindViews();

        setResendClickListener();

        emailAddress = getIntent().getStringExtra("EMAIL_ADDRESS");

        sendEmailAction = new SendEmailAction();

        String tipHead = getResources().getString(R.string.personalcenter_emailaddress_tip);
        // The color start comes from the unformatted pattern's length minus 4. For example, a
        // 20-character pattern formatted to 35 characters is colored from index 16 to 35.
        int startIndex = tipHead.length() - 4;
        String tipString = String.format(tipHead, emailAddress);
        Spannable spannable = new SpannableString(tipString);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_276bff)), startIndex, tipString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailAddressView.setText(spannable);
    }

    private void sendActivationEmail(final View parentView) {
        // The first-send callbacks end the waiting state and reveal the layout on success and
        // failure alike.
        final CommonResponseListener sendEmailListener = new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object resonse) {
                handleSuccess((DefaultData) resonse);
            }

            public void handleSuccess(DefaultData data) {
                dismissWaiting(null);

                emailTipView.setText(R.string.personalcenter_sendingemail_tip);
                parentView.setVisibility(View.VISIBLE);
                // The caller reloads the user info on RESULT_OK, so the verified state shows on return.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissWaiting(null);

                emailTipView.setText(R.string.personalcenter_sendingemail_error_tip);
                parentView.setVisibility(View.VISIBLE);

                // HttpDataError failures show only the error tip here, while other errors also
                // show a toast; the resend path toasts every error.
                if(!(error instanceof HttpDataError)) {
                    String errorMessage = ErrorProcessor.getErrorMsg(error);
                    ToastUtil.showToast(MailVerificationActivity.this, errorMessage);
                }
            }
        };

        // The layout is hidden and the request is sent inside the waiting callback, so nothing
        // shows until the reply.
        BaseActivity.ShowWaitingCallBack callBack = new BaseActivity.ShowWaitingCallBack() {
            @Override
            public void doSomething() {
                parentView.setVisibility(View.INVISIBLE);
                sendEmailAction.requestSendActiveMail(getIntent().getStringExtra("EMAIL_ADDRESS"), sendEmailListener);
            }
        };
        showWaiting(callBack);
    }

    private void bindViews() {
        resendButton = (Button) findViewById(R.id.mailverification_resendingemail_button);
        emailAddressView = (TextView) findViewById(R.id.mailverification_emailaddress_textview);
        emailTipView = (TextView) findViewById(R.id.mailverification_emailtip_textview);
    }

    private void setResendClickListener() {
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request, so the button is disabled at once.
                startResendCountdown();

                sendEmailAction.requestSendActiveMail(getIntent().getStringExtra("EMAIL_ADDRESS"), new CommonResponseListener() {
                    @Override
                    public void onSuccessListener(Object resonse) {
                        handleSuccess((DefaultData) resonse);
                    }

                    public void handleSuccess(DefaultData data) {
                        emailTipView.setText(R.string.personalcenter_sendingemail_tip);
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        String errorMessage = ErrorProcessor.getErrorMsg(error);
                        // Uses the application context for the toast.
                        ToastUtil.showToast(CamApplication.Instance(), errorMessage);

                        emailTipView.setText(R.string.personalcenter_sendingemail_error_tip);

                        // A failed resend ends the countdown at once, so the user can retry right
                        // away.
                        cancelResendCountdown();
                    }
                });
            }
        });
    }

    private void startResendCountdown() {
        if (resendTimer == null) {
            // Runs 60 000 ms with a tick every 1 000 ms; a tick at 59 000 ms shows the label
            // followed by "(59)".
            resendTimer = new TimeCountUtil(60 * 1000L, 1000L, new TimeCountUtil.CountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    String resendWord = getResources().getString(R.string.personalcenter_resending_email) + "(" + millisUntilFinished / 1000 + ")";
                    resendButton.setText(resendWord);
                }

                @Override
                public void onFinish() {
                    resendButton.setText(R.string.personalcenter_resending_email);
                    resendButton.setEnabled(true);
                }
            });
        }
        // The button stays disabled until onFinish re-enables it.
        resendButton.setEnabled(false);
        resendTimer.start();
    }

    private void cancelResendCountdown() {
        if (resendTimer != null) {
            resendTimer.cancel();
            // onFinish is called directly to restore the plain label and re-enable the button.
            resendTimer.onFinish();
        }
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        finish();
    }
}
