/*
 * Shows recently used emojis in a grid backed by EmojiconRecentsManager, whose adapter takes a
 * system-defaults flag from the fragment arguments. Clicking an emoji pushes it into the recents
 * and asks the adapter to redraw.
 */
package com.netease.camera.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.netease.camera.R;
import com.netease.camera.emojicon.emoji.Emojicon;

public class EmojiconRecentsGridFragment extends EmojiconGridFragment implements EmojiconClickListener {

	private boolean useSystemDefaults = false;
	private EmojiconItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the flag stays false.
		if(getArguments() != null) {
			useSystemDefaults = getArguments().getBoolean("useSystemDefaults");
		} else {
			useSystemDefaults = false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		EmojiconRecentsManager recentsManager = EmojiconRecentsManager.getInstance(view.getContext());
		adapter = new EmojiconItemAdapter(view.getContext(), recentsManager, useSystemDefaults);
		GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter with the view means a later click only updates the recents list, as
		// onEmojiconClicked skips the refresh when it is null.
		adapter = null;
	}

    @Override
    public void onEmojiconClicked(Context context, Emojicon emojicon) {
        // notify change
        EmojiconRecentsManager.getInstance(context).push(emojicon);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
