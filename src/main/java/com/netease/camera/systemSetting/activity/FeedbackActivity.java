/*
 * Collects free-text feedback and submits it through FeedbackAction. A TextWatcher keeps the
 * delete icon and send button in step with whether the field has text. It also rejects insertions
 * of two or more characters that contain a character outside the accepted set, and puts back the
 * previous text. Sending disables the button until the request fails; success returns RESULT_OK
 * and closes the page. onDestroy cancels any request still pending.
 */
package com.netease.camera.systemSetting.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.loginRegister.view.SoftKeyboardRelativeLayout;
import com.netease.camera.systemSetting.action.FeedbackAction;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity{

	private EditText feedbackEdit;

	private ImageView deleteImageView;

	private Button sendButton;

    private String feedbackText;

	private FeedbackAction feedbackAction;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_feedback);
		setToolbarTitle(R.string.personalcenter_advise);

		initViews();

    }



    private void initViews(){
        feedbackAction = new FeedbackAction();
        feedbackEdit = (EditText) findViewById(R.id.feedback_edt);
        deleteImageView = (ImageView) findViewById(R.id.feedback_delete_imgview);
        deleteImageView.setVisibility(View.INVISIBLE);
        sendButton = (Button) findViewById(R.id.feedback_send_button);
        // Starts disabled because the field starts empty. afterTextChanged turns it on once text
        // appears.
        sendButton.setEnabled(false);

		sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The text is read at tap time, so whatever the field holds then is what gets
				// sent.
				feedbackText = feedbackEdit.getText().toString();
				submitFeedback(feedbackText);
			}
        });

		deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedbackEdit.setText("");
			}
		});

        feedbackEdit.addTextChangedListener(new TextWatcher() {
			// Holds the text and replaced range captured before each user edit, so a rejected
			// insertion can be undone.
			private String previousText;
			private int changeStart;
			private int changeEnd;
			// Set just before the watcher's own setText so the re-entrant callbacks skip the
			// check. onTextChanged clears it on that pass.
			private boolean selfChange;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(selfChange){
					return;
				}
				changeStart = start;
				// Marks the end of the replaced range in the old text, where the cursor goes back.
				// For example, inserting at the end of "abc" gives start 3 and count 0, so
				// changeEnd is 3.
				changeEnd = start + count;
				previousText = s.toString();
            }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(selfChange){
					selfChange = false;
					return;
				}

				// Only insertions of two or more chars are checked. An emoji beyond the basic
				// plane arrives as a surrogate pair (two chars), while single typed chars are
				// never inspected.
				if(count>=2){
					String subText = s.subSequence(start, start+count).toString();
					if(containsUnsupportedChar(subText)){
						selfChange = true;
						final String notSupportTip = getString(R.string.notsupport_emoji);
						Toast.makeText(FeedbackActivity.this,notSupportTip,Toast.LENGTH_SHORT).show();
						// This setText fires the watcher again, and selfChange makes that pass
						// return early. afterTextChanged still runs and updates the button for the
						// restored text.
						feedbackEdit.setText(previousText);
						// 恢复修改前的光标位置
						Editable editable = feedbackEdit.getText();
						if(editable instanceof Spannable){
							Spannable spannable = (Spannable)editable;
							Selection.setSelection(spannable,changeEnd);
						}
					}
				}

			}

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even only spaces, shows the delete icon and enables sending.
                if(s.toString().length()>0){
                    deleteImageView.setVisibility(View.VISIBLE);
                    sendButton.setEnabled(true);
                } else {
                    deleteImageView.setVisibility(View.INVISIBLE);
                    sendButton.setEnabled(false);
                }
            }

			public boolean containsUnsupportedChar(String string){
				int codePointCount = string.length();
				boolean containsUnsupportedChar = false;
				for(int i = 0; i < codePointCount; i++){
					char ch = string.charAt(i);
					if(!isSupportedChar(ch)){
						containsUnsupportedChar = true;
						break;
					}
				}
				return containsUnsupportedChar;
			}

			// Accepts NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Surrogate code units
			// 0xD800 to 0xDFFF and the other control characters below 0x20 are rejected.
			private boolean isSupportedChar(char ch){
				return ((ch == 0x0) ||
						(ch == 0x9) ||
						(ch == 0xA) ||
						(ch == 0xD) ||
						((ch >= 0x20) && (ch <= 0xD7FF)) ||
						((ch >= 0xE000) && (ch <= 0xFFFD)) ||
						((ch >= 0x10000) && (ch <= 0x10FFFF)));
			}
        });


    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(feedbackAction!=null){
			feedbackAction.cancelAllRequest();
		}
	}

	private SoftKeyboardRelativeLayout.OnSoftKeyboardListener keyboardListener = new SoftKeyboardRelativeLayout.OnSoftKeyboardListener() {
		@Override
		public void onShown() {
			// The null checks are needed because this field is built during construction, before
			// initViews assigns sendButton.
			if(sendButton!=null){
				sendButton.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onHidden() {
			if(sendButton!=null){
				sendButton.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("pause","activity is paused");
	}



	/**
	 * 提交反馈意见
	 */
	private void submitFeedback(String text){

		// The button stays disabled while the request runs so repeated taps cannot send
		// duplicates. Only the failure path turns it back on.
		sendButton.setEnabled(false);

		feedbackAction.sendFeedback(text, new CommonResponseListener() {
			@Override
			public void onSuccessListener(Object object) {
				SimpleResponseData data = (SimpleResponseData)object;
				handleFeedbackResult(data);
			}

			public void handleFeedbackResult(SimpleResponseData data){
				// The response content is not inspected: any success callback counts as delivered.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailedListener(VolleyError error) {
				dismissLoadingDialog();
				ToastUtil.showToast(FeedbackActivity.this,getString(R.string.feedback_failed));
				sendButton.setEnabled(true);
			}
		});
	}
}
