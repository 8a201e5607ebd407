/*
 * Binds a list of fans to RecyclerView rows that slide open to show a delete button, grouped under
 * sticky headers keyed by the first character of each tag, with section lookup for an alphabet
 * index. A delete, from a tap on the delete view or a confirmed long press, is only reported
 * through OnDeleteFanListener, and the list itself is never changed here. The adapter is also each
 * row's sliding listener and tracks the row it last saw open.
 */
package com.netease.camera.liveSetting.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.liveSetting.datainfo.FocusData.ListEntity;
import com.netease.camera.liveSetting.view.SlidingButtonView;
import com.netease.camera.shareCamera.activity.yixinContacts.indexableScroller.util.StringMatcher;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class FansManagerAdapter extends RecyclerView.Adapter implements SectionIndexer, SlidingButtonView.IonSlidingButtonListener, StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Every holder is a FanViewHolder, because onCreateViewHolder ignores viewType and always
     * builds one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((FanViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public interface OnDeleteFanListener {
        void onDeleteFan(ListEntity.ListPersonEntity person);
    }

    Context           context;
    List<ListEntity.ListPersonEntity> persons;
    private String alphabet    = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#0";
    private OnDeleteFanListener deleteListener;


    public FansManagerAdapter(Context context, List<ListEntity.ListPersonEntity> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public Object[] getSections() {
        // Builds one label per alphabet character, 28 in all; the last one, "0", is replaced, so
        // index 26 is "#" and index 27 is "Others".
        String[] sections = new String[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++) {
            sections[i] = String.valueOf(alphabet.charAt(i));
            if (i == sections.length - 1) {
                sections[i] = "Others";
            }

        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // Starts at the requested section and steps back toward A, returning the first person in
        // list order whose tag matches that letter by StringMatcher; if nothing matches it returns
        // 0. For example, section 2 (C) with no C tags but some B tags gives the index of the
        // first B.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getItemCount(); j++) {
                // At index 0 the tag is tested against the first letter of the alphabet.
                if (i == 0) {

                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(persons.get(j).getTag()), String.valueOf(
                                alphabet.charAt(i)))) {
                            return j;
                        }
                    }

                } else {

                    if (StringMatcher.match(String.valueOf(persons.get(j).getTag()), String.valueOf(alphabet.charAt(
                            i)))) {
                        return j;
                    }
                }

            }
        }

        return 0;
    }


    @Override
    public long getHeaderId(int position) {
        // The character code of the tag's first character is the group id, so adjacent persons
        // whose tags start with 'B' (66) share one header; the tag must not be empty.
        return persons.get(position).getTag().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_yixin_contacts_nickname_header, parent, false);

        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just wraps the
        // inflated view.
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
        };

        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The header layout's root must be a TextView for this cast; it shows the whole tag, while
        // the header id uses only the first character.
        TextView header = (TextView) viewholder.itemView;
        header.setText(String.valueOf(persons.get(position).getTag()));
    }


    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }


    public FanViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View           view       = LayoutInflater.from(context).inflate(R.layout.item_fansmanager, parent, false);
        // The inflated root must be a SlidingButtonView, since the FanViewHolder constructor casts
        // itemView to one.
        FanViewHolder viewHolder = new FanViewHolder(view);
        viewHolder.nicknameView = (TextView) view.findViewById(R.id.fansmananger_nickname_tv);

        viewHolder.headImage = (ImageView) view.findViewById(R.id.fansmananger_headpic_riv);
        viewHolder.contentLayout = (ViewGroup) view.findViewById(R.id.layout_content);
        viewHolder.deleteView = (TextView) view.findViewById(R.id.tv_delete);

        return viewHolder;
    }

    public void bindItemViewHolder(FanViewHolder viewHolder, int position) {

        final ListEntity.ListPersonEntity person = persons.get(position);
        viewHolder.nicknameView.setText(person.getNickname());
        ViewGroup.LayoutParams localLayoutParams =      viewHolder.contentLayout.getLayoutParams();

        // Changes the existing params so the content area is exactly one screen wide, whatever
        // width the layout gave it.
        localLayoutParams.width = DeviceUtil.getScreenWidthPx(context);

        // Holders are recycled, so an empty URL sets the default portrait explicitly instead of
        // leaving an earlier picture; Glide also shows it while loading and on error.
        if(!TextUtils.isEmpty(person.getImgUrl())) {
            Glide.with(context)
                    .load(person.getImgUrl())
                    .dontAnimate()
                    .placeholder(R.drawable.personalcenter_default_headportrait)
                    .error(R.drawable.personalcenter_default_headportrait)
                    .into(viewHolder.headImage);
        }else{
            viewHolder.headImage.setImageResource(R.drawable.personalcenter_default_headportrait);
        }

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDeleteListener must have been called first, since deleteListener is used
                // without a null check.
                deleteListener.onDeleteFan(person);
            }
        });

        viewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press on the content asks for confirmation first and, on confirm, reports
                // the same delete as the button; cancel does nothing.
                NormalSelectDialog dialog = new NormalSelectDialog();
                dialog.setCancelId(R.string.cancel);
                dialog.setConfirmId(R.string.dialog_ok);
                dialog.setNormalSelectDialog(null,context.getString(R.string.message_deleteFansTip),
                        new NormalSelectDialog.OnNormalSelectListener() {
                            @Override
                            public void OnNormalSelectConfirm() {
                                deleteListener.onDeleteFan(person);
                            }

                            @Override
                            public void OnNormalSelectCancel() {
                            }
                        });
                // The context given to the constructor must be a FragmentActivity for this cast.
                dialog.show((FragmentActivity) context,  "OliveCamMessageAdapter");

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    class FanViewHolder extends RecyclerView.ViewHolder{
        TextView  nicknameView;

        ImageView headImage;

        ViewGroup contentLayout;
        TextView  deleteView;

        /**
         * Registers the adapter as the row's sliding listener so that onDownOrMove and
         * onMenuIsOpen reach it.
         */
        public FanViewHolder(View itemView) {
            super(itemView);
            ((SlidingButtonView) itemView).setSlidingButtonListener(FansManagerAdapter.this);
        }
    }

    // the item whose sliding menu is currently open, or null
    private SlidingButtonView mMenu = null;

    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {

        // A touch on any row other than the open one closes that open menu first, so two menus are
        // not left open.
        if (hasOpenedMenu() && mMenu != slidingButtonView) {
            closeOpenedMenu();
        }
    }

    public Boolean hasOpenedMenu(){
        if(mMenu!=null){
            return true;
        }else{
            Log.i("asd","mMenuΪnull");
            return false;
        }
    }
    public void closeOpenedMenu() {
        // A menu must be recorded, so check hasOpenedMenu first; clearing mMenu afterwards keeps
        // hasOpenedMenu false until another row opens.
        mMenu.closeMenu();
        mMenu=null;
    }
    @Override
    public void onMenuIsOpen(View view) {
        // Remembers the row that reported itself open, replacing any earlier one without closing
        // it.
        mMenu =(SlidingButtonView) view;
    }

    public void setDeleteListener(OnDeleteFanListener listener){
        deleteListener = listener;
    }


}
