/*
 * A tab fragment with a settable title that inflates a text layout, appends to its preset text,
 * and gives it to the base fragment as the custom content view. Afterwards, setTextContent can
 * replace that text.
 */
package com.netease.camera.global.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;

public class LjfTestFragment2 extends BaseFragment {
    /**
     * 简单展示标签页布局fragment
     */
    private String mTitle;
    private TextView mTextView;

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_ljftest, container, false);
        mTextView = (TextView) contentView.findViewById(R.id.ljf_test_tv);
        mTextView.setText(mTextView.getText() + "哈哈哈");
        // CUSTOM_VIEW with contentView makes the base class display the inflated layout inside the
        // returned view, so the text view set above is the one on screen.
        showViewType(BaseFragmentShowType.CUSTOM_VIEW, contentView, null, null);
        return view;
    }

    /**
     * Until onCreateView has run, mTextView is null and the text is ignored, so call this only
     * once the view exists.
     */
    public void setTextContent(String textContent){
        if(null != mTextView) {
            mTextView.setText(textContent);
        }
    }
}
