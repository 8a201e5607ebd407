/*
 * Hosts a MessageFragment that is declared in the layout. It gives the fragment a back icon in its
 * toolbar and registers itself as the fragment's listener, so a tap on that icon finishes the
 * activity. New intents are passed on to the fragment, so a reused activity can handle a fresh
 * push.
 */
package com.netease.camera.messages.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.messages.fragment.MessageFragment;

public class MessageFragmentActivity extends BaseActivity implements MessageFragment.MessageFragmentListener {

    private MessageFragment mMessageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_fragment);

        // The fragment is looked up right after setContentView. The calls below rely on the layout
        // declaring it under this id.
        mMessageFragment  = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.messageFragmentActivity_fragment);
        mMessageFragment.setToolBarLeftImage(R.drawable.icon_back_white);
        mMessageFragment.showToolBarLeftImageBtn(true);
        mMessageFragment.setFragmentListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Forwarding lets the fragment read the new intent, since the activity itself does nothing
        // else with it.
        mMessageFragment.onNewIntent(intent);
    }

    @Override
    public void onToolbarLeftViewClicked() {
        finish();
    }
}
