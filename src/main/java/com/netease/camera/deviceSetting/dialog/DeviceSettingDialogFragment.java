/*
 * Offers two or three text options in a titleless dialog, colours the current choice when the view
 * is built, and reports taps to an OnSelectListener as an option index. setItems must supply at
 * least two options before the view is created. The options and the choice are written to the
 * saved state, and they are restored only into an instance whose mOption is still null, which is
 * the case after the system rebuilds it.
 */
package com.netease.camera.deviceSetting.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.netease.camera.R;

public class DeviceSettingDialogFragment extends DialogFragment {

    /**
     * Holds the instance most recently made by newInstance; each call replaces it.
     */
    private static DeviceSettingDialogFragment mDeviceSettingDialogFragment;

    private TextView[] mTextViewArray;

    /**
     * Index of the current option. setSelected and the saved state set it, and onCreateView reads
     * it to pick the row to colour.
     */
    int selected=0;

    private String[] mOption;

    private OnSelectListener mOnSelectListener;


    public static DeviceSettingDialogFragment newInstance() {
        mDeviceSettingDialogFragment=new DeviceSettingDialogFragment();
        return mDeviceSettingDialogFragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.activity_device_setting_dialog, container);
        TextView textViewOne = (TextView) view.findViewById(R.id.choose_one);
        TextView textViewTwo = (TextView) view.findViewById(R.id.choose_two);
        TextView textViewThree = (TextView) view.findViewById(R.id.choose_three);

        mTextViewArray = new TextView[]{textViewOne, textViewTwo, textViewThree};

        textViewOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row stores its own index in its view tag at click time, and onClickOption
                // reads it back.
                v.setTag(0);
                onClickOption(v);
            }
        });
        textViewTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(1);
                onClickOption(v);
            }
        });
        textViewThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(2);
                onClickOption(v);
            }
        });


        // The first two options are always shown. The third row is filled only when exactly three
        // options were given; otherwise it is hidden.
        textViewOne.setText(mOption[0]);
        textViewTwo.setText(mOption[1]);
        if (mOption.length == 3) {
            textViewThree.setText(mOption[2]);
        } else {
            textViewThree.setVisibility(View.GONE);
        }

        // Colours the row at index selected as the current choice.
        mTextViewArray[selected].setTextColor(getResources().getColor(R.color.colorOliveGreen));


        return view;
    }

    public void setItems(@NonNull String[] option) {
        // Copies element by element into a new array, so later writes to the caller's array do not
        // reach the dialog.
        mOption = new String[option.length];
        for (int i = 0; i < option.length; i++) {
            mOption[i] = option[i];
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && mOption == null) {
            mOption = savedInstanceState.getStringArray("option");
            selected = savedInstanceState.getInt("selected", selected);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("option", mOption);
        outState.putInt("selected", selected);
    }

    public void setSelected(int selected) {
        // Clamps the index into the option range: -3 becomes 0, and 5 with three options becomes
        // 2. The listener hears the clamped value. This reads mOption.length, so setItems or a
        // restore must come first.
        if (selected < 0) {
            selected = 0;
        }
        if (selected >= mOption.length) {
            selected = mOption.length - 1;
        }

        this.selected = selected;
        if (null != mOnSelectListener) {
            mOnSelectListener.onSelect(this, selected);
        }

    }

    public void onClickOption(View v) {
        setSelected((int) v.getTag());
    }


    public static interface OnSelectListener {
        void onSelect(DeviceSettingDialogFragment dialogFragment, int which);
    }

    public void setSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

}
