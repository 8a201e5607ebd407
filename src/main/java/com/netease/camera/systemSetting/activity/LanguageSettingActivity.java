/*
 * Lets the user pick Chinese or English and apply the choice from the save menu item. Languages
 * are coded as 1 for Chinese and 2 for English, with -1 meaning nothing chosen. originalLanguage
 * is fixed from the current language when the page opens, and selectedLanguage follows taps.
 * Saving acts only when a choice was made and differs from the original. It then stores the
 * preference, notifies the server, closes the activities above the tab home screen and posts a
 * refresh event.
 */
package com.netease.camera.systemSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.camera.R;
import com.netease.camera.global.actions.LanguageAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.preference.CamPrefeHelper;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.homePage.activity.HomeActivity;
import com.netease.camera.homePage.event.RefreshEvent;

import de.greenrobot.event.EventBus;

/**多语言设置页面
 */
public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout englishLayout;
    private RelativeLayout chineseLayout;

    private ImageView englishCheck;
    private ImageView chineseCheck;

    /**
     * Stays -1 until a row is tapped, so pressing save without tapping just closes the page.
     */
    private int selectedLanguage = -1;
    private int originalLanguage = -1;



    public static void start(Context context) {
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_languagesetting);
        setToolbarTitle(R.string.personalcenter_multilanguage);

        initViews();
        showCurrentLanguage();
    }

    private void initViews(){
        englishLayout = (RelativeLayout) findViewById(R.id.languagesetting_english_layout);
        chineseLayout = (RelativeLayout) findViewById(R.id.languagesetting_chinese_layout);

        englishCheck = (ImageView) findViewById(R.id.languagesetting_english_imageview);
        chineseCheck = (ImageView) findViewById(R.id.languagesetting_chinese_imageview);

        chineseLayout.setOnClickListener(this);
        englishLayout.setOnClickListener(this);
    }

    private void showCurrentLanguage(){
        // Any language other than "zh" is shown as English, so originalLanguage is 2 for every
        // other locale.
        if(LanguageUtil.getLanguage().equals("zh")){
            chineseCheck.setVisibility(View.VISIBLE);
            originalLanguage = 1;
        } else {
            englishCheck.setVisibility(View.VISIBLE);
            originalLanguage = 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.languagesetting_chinese_layout:
                selectedLanguage = 1;
                // Only the check marks change here; nothing is stored until save is pressed.
                englishCheck.setVisibility(View.INVISIBLE);
                chineseCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.languagesetting_english_layout:
                selectedLanguage = 2;
                englishCheck.setVisibility(View.VISIBLE);
                chineseCheck.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case R.id.action_save:
                // Example: the page opens in Chinese (1). Tapping English and saving gives 1 != 2,
                // so the language changes. Tapping Chinese, or nothing, just finishes.
                if(originalLanguage!=selectedLanguage && selectedLanguage!=-1){
                    saveLanguage();
                    // ActivityManager closes the activities stacked above the tab home screen,
                    // found by its simple class name. A RefreshEvent(false) then goes to
                    // subscribers on the default EventBus.
                    ActivityManager.getInstance().finishAboveActivity(TabHomeActivity.class.getSimpleName());
                    EventBus.getDefault().post(new RefreshEvent(false));
                } else {
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void saveLanguage(){
        switch (selectedLanguage){
            case 1:
                // The preference is written before the getLanguage call below, and that call
                // supplies the language the server request sends.
                CamPrefeHelper.putLanguage(getBaseContext(),"zh");
                break;
            case 2:
                CamPrefeHelper.putLanguage(getBaseContext(),"en");
                break;
        }

        String username = GlobalSessionManager.getInstance().getUserName();
        String areaCode = GlobalSessionManager.getInstance().getAreaCode();
        String language = LanguageUtil.getLanguage();
        LanguageAction languageAction = new LanguageAction();
        // With a null listener, the server's reply, success or failure, is not handled here.
        languageAction.requestChangeLanguage(username, areaCode, language, null);
    }

}
