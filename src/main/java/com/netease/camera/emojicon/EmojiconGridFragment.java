/*
 * Shows one page of emojis in a GridView. The page's Emojicon array and the system-default flag go
 * through fragment arguments, so they survive re-creation, while the click listener lives only in
 * a field. Create it with newInstance; onCreate then reads the arguments and onViewCreated binds
 * the adapter. onItemClick recognises the delete cell by its marker text and routes taps either to
 * a backspace listener or to the emoji listeners. findHost looks those listeners up on the
 * activity or on the enclosing fragments.
 */
package com.netease.camera.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.camera.R;
import com.netease.camera.emojicon.emoji.Emojicon;

/**
 * One page of the emoji keyboard: a grid of emojis whose last cell is the delete key. A tap on
 * an emoji goes to the host (activity or parent fragment) and to the keyboard's click listener;
 * a tap on the delete cell goes to the host's backspace listener.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnEmojiconClickListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public interface OnEmojiconBackspaceListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Marker text of the delete cell. onItemClick compares each tapped item's text against it, so
     * a real emoji must not carry this text.
     */
    static final String DELETE_EMOJI = "QgDelBtnFakeEmoji";
    private static final String ARG_EMOJICONS = "emojicons";
    private static final String ARG_USE_SYSTEM_DEFAULTS = "useSystemDefaults";

    private Emojicon[] mData;
    private boolean mUseSystemDefault = false;
    /**
     * This is not saved in the arguments. A fragment the system rebuilds through the empty
     * constructor has its page back but this field is null, so only host listeners then receive
     * taps.
     */
    private EmojiconClickListener mClickListener;

    public EmojiconGridFragment() {
    }

    public static EmojiconGridFragment newInstance(Emojicon[] emojicons, EmojiconClickListener clickListener, boolean useSystemDefault) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        // This works because Emojicon implements Serializable, so the whole array can be stored in
        // the Bundle.
        args.putSerializable(ARG_EMOJICONS, emojicons);
        args.putBoolean(ARG_USE_SYSTEM_DEFAULTS, useSystemDefault);
        fragment.setArguments(args);
        fragment.mClickListener = clickListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mData = (Emojicon[]) args.getSerializable(ARG_EMOJICONS);
            mUseSystemDefault = args.getBoolean(ARG_USE_SYSTEM_DEFAULTS);
        }
        // Falls back to an empty page when no arguments or no array were given, so the adapter in
        // onViewCreated gets a non-null array.
        if (mData == null) {
            mData = new Emojicon[0];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emojicon_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The emojicon_grid layout must contain a GridView with id Emoji_GridView, or this lookup
        // returns null and setAdapter fails.
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        gridView.setAdapter(new EmojiconItemAdapter(view.getContext(), mData, mUseSystemDefault));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the adapter, so position indexes the same array that was passed
        // in, delete cell included.
        Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
        if (DELETE_EMOJI.equals(emojicon.getEmoji())) {
            OnEmojiconBackspaceListener backspaceListener = findHost(OnEmojiconBackspaceListener.class);
            if (backspaceListener != null) {
                backspaceListener.onEmojiconBackspaceClicked(view);
            }
            // The delete cell stops here and is not passed on to the emoji listeners.
            return;
        }
        OnEmojiconClickListener hostListener = findHost(OnEmojiconClickListener.class);
        if (hostListener != null) {
            hostListener.onEmojiconClicked(emojicon);
        }
        // The host listener and the keyboard's listener both get the same tap, and the host is
        // called first.
        if (mClickListener != null) {
            mClickListener.onEmojiconClicked(view.getContext(), emojicon);
        }
    }

    /**
     * The activity if it implements the type, else the first parent fragment that does.
     */
    private <T> T findHost(Class<T> type) {
        // getActivity() is null once detached, and isInstance(null) is false, so the search then
        // moves on to the parent fragments.
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        Fragment parent = getParentFragment();
        // Walks up nested fragments and returns the closest one that implements the type, or null
        // if none does.
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
            parent = parent.getParentFragment();
        }
        return null;
    }
}
