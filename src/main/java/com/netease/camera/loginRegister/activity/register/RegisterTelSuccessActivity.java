/*
 * Success screen after phone registration. It reads the phone number and the area code from intent
 * extras stored under the two public keys, shows them with the number highlighted in green, and a
 * button tracks two events before opening the home screen. The back key is swallowed, so the
 * button is the only way forward.
 */
package com.netease.camera.loginRegister.activity.register;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.constant.TrackInfo;

import java.util.HashMap;
import java.util.Map;

public class RegisterTelSuccessActivity extends BaseActivity{

    private Button mSuccessButton;
    private TextView mAccountTextView;
    private String mPhoneNumber;
    private String mAreaCode;
    private ImageView mSuccessImageView;

    /**
     * Intent extra key for the registered phone number; a missing extra leaves the field null, and
     * concatenation then prints "null".
     */
    public static String PHONE_BUNDLE_KEY="phone_key";
    public static String AREA_CODE_BUNDLE_KEY="areaCode_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telregister_success);
        mPhoneNumber=getIntent().getStringExtra(PHONE_BUNDLE_KEY);
        mAreaCode=getIntent().getStringExtra(AREA_CODE_BUNDLE_KEY);

        initView();
        addAllViewListener();
    }

    private void initView(){
        mSuccessButton=(Button)findViewById(R.id.telRegisterSuccess_success_button);
        mAccountTextView=(TextView)findViewById(R.id.telRegisterSuccess_account);
        mSuccessImageView=(ImageView)findViewById(R.id.telRegisterSuccess_success_imageview);

        //设置账号的格式，手机号绿色
        String phoneNumberStr="+"+mAreaCode+" "+mPhoneNumber+" ";
        String plainStr = getResources().getString(R.string.register_success_telAccount);
        String enjoyStr = getString(R.string.register_success_telEnjoy);
        // Measured on the unformatted template and then used as an index into the formatted
        // string. If the template ends in a four-character placeholder such as %1$s, the green
        // span starts exactly where the inserted number starts and runs to its end.
        int greenStartIndex = plainStr.length() - 4;
        String finalStr = String.format(plainStr, phoneNumberStr);
        SpannableString accountWithGreen = new SpannableString(finalStr);
        accountWithGreen.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_12a76b)),
                greenStartIndex, finalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // enjoyStr is appended after the span, so it keeps the default colour.
        CharSequence accountGoodTel = TextUtils.concat(accountWithGreen, enjoyStr);
        mAccountTextView.setText(accountGoodTel);
    }

    private void addAllViewListener(){
        mSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> argsDictionary=new HashMap<String, String>();
                argsDictionary.put("ifOwner",TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("enterHome",
                        "enter", argsDictionary);

                trackEventWithOpenIDAndTime("clickExperienceImmediately",
                        "login",null);

                TabHomeActivity.launchHomeActivity(RegisterTelSuccessActivity.this,0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Returning true consumes the back key, so the user cannot return to the registration
            // form from here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
