/*
 * A bottom action sheet built from an optional title, an optional destructive button, a list of
 * other buttons and an optional cancel button. onCreateDialog places the window at the bottom with
 * no title bar and the action-sheet animation, and onStart stretches it to full width.
 * onCreateView inflates the layout and fills it from the stored texts. Each shown button gets an
 * index in display order, and a tap reports that index to the ActionSheetClickListener and
 * dismisses the sheet.
 */
package com.netease.camera.liveSquare.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;

import java.util.ArrayList;

public class LiveSquareT2Dialog extends DialogFragment{

    // Members.
    private ActionSheetClickListener listener;
    private CharSequence titleText;
    private CharSequence cancelText;
    private CharSequence destructiveText;
    /**
     * Labels for the middle buttons; each becomes one inflated row when the view is built.
     */
    private ArrayList<CharSequence> otherTexts = new ArrayList<CharSequence>();

    // Views.
    private TextView titleView;
    private Button cancelButton;
    private Button destructiveButton;
    /**
     * Collects the buttons created for otherTexts; buildViews appends to it each time the view is
     * created.
     */
    private ArrayList<Button> otherButtons = new ArrayList<Button>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Standard actionsheet.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Display on bottom.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Apply params.
        window.setAttributes(wlp);
        // Window features must be requested before content is added to the window, which the
        // fragment does only after this method returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Animation.
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);

        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Full width with height following the content; set in onStart, when the dialog's window
        // is already showing its content view.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views.
        View parentView = inflater.inflate(R.layout.dialog_actionsheet, container, false);
        this.titleView = (TextView) parentView.findViewById(R.id.actionSheet_titleTextView);
        this.destructiveButton = (Button) parentView.findViewById(R.id.actionSheet_destructiveButton);
        this.cancelButton = (Button) parentView.findViewById(R.id.actionSheet_cancelButton);

        // Content.
        this.buildViews(parentView, inflater);
        return parentView;

    }

    /**
     * Hides the rows for an empty title, destructive or cancel text and numbers the visible
     * buttons top to bottom: destructive first, then the others, then cancel. With a destructive
     * text, two others and a cancel text the indices are 0, 1, 2 and 3; without the destructive
     * text the others get 0 and 1 and cancel gets 2.
     */
    private void buildViews(View rootView, LayoutInflater inflater) {
        // Center buttons.
        LinearLayout otherButtonsContainLayout = (LinearLayout) rootView.findViewById(R.id.actionSheet_otherButtons_contain_layout);

        // Titles.
        if (this.titleText == null || this.titleText.equals("")) {
            LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.actionSheet_title_layout);
            titleLayout.setVisibility(View.GONE);
        } else {
            this.titleView.setText(this.titleText);
        }

        // Destructive button.
        int totalCount = 0;
        if (this.destructiveText == null || this.destructiveText.equals("")) {
            LinearLayout destructiveButtonLayout = (LinearLayout) rootView.findViewById(R.id.actionSheet_destructiveButton_layout);
            destructiveButtonLayout.setVisibility(View.GONE);
        } else {
            this.destructiveButton.setText(this.destructiveText);
            this.bindClick(this.destructiveButton, totalCount++);
        }

        // Other buttons.
        for (int i = 0; i < this.otherTexts.size(); ++i) {
            // Content.
            CharSequence text = this.otherTexts.get(i);
            // Each row is inflated with no parent and added by hand, so the container supplies its
            // layout params.
            LinearLayout otherButtonLayout = (LinearLayout) inflater.inflate(R.layout.view_actionsheet, null, false);
            otherButtonsContainLayout.addView(otherButtonLayout);
            Button otherButton = (Button) otherButtonLayout.findViewById(R.id.actionSheet_otherButton);
            otherButton.setText(text);
            this.bindClick(otherButton, totalCount++);
            this.otherButtons.add(otherButton);
        }

        // Cancel button.
        if (this.cancelText == null || this.cancelText.equals("")) {
            LinearLayout cancelButtonLayout = (LinearLayout) rootView.findViewById(R.id.actionSheet_cancelButton_layout);
            cancelButtonLayout.setVisibility(View.GONE);
        } else {
            this.cancelButton.setText(this.cancelText);
            this.bindClick(this.cancelButton, totalCount++);
        }
    }

    public interface ActionSheetClickListener {
        /**
         * index is the button's position among the shown buttons, as numbered in buildViews.
         */
        public void onItemSelected(LiveSquareT2Dialog actionSheet, int index);
    }

    /** Bind click listener with index. */
    private void bindClick(final Button button, final int index) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // index is captured when the button is bound, so later changes to the text lists
                // don't alter it.
                listener.onItemSelected(LiveSquareT2Dialog.this, index);
                dismiss();
            }
        });
    }

}
