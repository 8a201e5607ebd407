/*
 * Shows a sectioned list of countries and dialing codes and reports the chosen one through
 * OnItemClickListener. The constructor copies the map's keys into mSoftedKey in display order, and
 * each section index from the base adapter indexes that list while each row index indexes the
 * section's list of rows. Each bound row stores its display name and "+"-prefixed code as the view
 * tag. The holder's click handler reads that tag back, so a recycled view reports the row it was
 * last bound to.
 */
package com.netease.camera.loginRegister.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.LanguageUtil;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * SectionedAdapter类
 * 使用SectionedRecyclerViewAdapter方式实现数据对象的传递
 */
public class CountryCodeAdapter extends SectionedRecyclerViewAdapter<CountryCodeAdapter.CountryCodeSectionHeaderViewHolder,RecyclerView.ViewHolder,CountryCodeAdapter.CountryCodeSectionFooterViewHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mListener;
    /**
     * Section key to its rows; in each row, index 1 is the name used outside Chinese, index 2 the
     * name used for Chinese, and index 3 the code.
     */
    private HashMap<String,ArrayList<ArrayList<String>>> mData;
    /**
     * Section order, built once from the keys, so the map must not gain or lose keys afterwards or
     * section counts and lookups disagree.
     */
    private ArrayList<String> mSoftedKey;

    public CountryCodeAdapter(Context context,HashMap<String,ArrayList<ArrayList<String>>> data){

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mData = data;

        // order hashmap
        mSoftedKey = new ArrayList<String>(mData.keySet());
        // Keys are sorted in ascending String.compareTo order, then the greatest key is moved to
        // the front. For example, keys "B", "A", "C" sort to A, B, C and end as C, A, B. An empty
        // map makes remove(-1) throw, so the data needs at least one key.
        Collections.sort(mSoftedKey, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        String temp = mSoftedKey.remove(mSoftedKey.size()-1);
        mSoftedKey.add(0,temp);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    @Override
    protected int getSectionCount() {
        return mData.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // The section index goes through mSoftedKey, not map order, so headers and rows stay
        // aligned.
        return mData.get(mSoftedKey.get(section)).size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected CountryCodeSectionHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_countrycode_title,parent,false);
        return new CountryCodeSectionHeaderViewHolder(view);
    }

    @Override
    protected CountryCodeSectionFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_countrycode_content,parent,false);
        return new CountryCodeItemViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(CountryCodeSectionHeaderViewHolder holder, int section) {
        holder.mTitleTextView.setText(mSoftedKey.get(section));
    }

    @Override
    protected void onBindSectionFooterViewHolder(CountryCodeSectionFooterViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int row) {
        CountryCodeItemViewHolder viewHolder = (CountryCodeItemViewHolder)holder;
        ArrayList<String> data = mData.get(mSoftedKey.get(section)).get(row);
        String countryName = data.get(2);
        // The name at index 2 is shown only when LanguageUtil reports "zh"; any other language
        // uses index 1.
        if(!LanguageUtil.getLanguage().equals("zh")){
            countryName = data.get(1);
        }
        String countryCode = data.get(3);
        viewHolder.mCountryNameTextView.setText(countryName);
        viewHolder.mCountryCodeTextView.setText(countryCode);

        // The tag is replaced on every bind, so the click handler reads the data of the row now
        // shown.
        ItemDataTransfer itemData = new ItemDataTransfer();
        // The plus sign is added only to the reported code: the text view shows "86" while the
        // listener receives "+86".
        itemData.countryCode = "+"+countryCode;
        itemData.countryName = countryName;
        viewHolder.itemView.setTag(itemData);
    }

    /** 显示国家信息的ViewHolder **/
    class CountryCodeItemViewHolder extends RecyclerView.ViewHolder{

        TextView mCountryNameTextView;
        TextView mCountryCodeTextView;

        public CountryCodeItemViewHolder(final View itemView) {
            super(itemView);
            mCountryNameTextView = (TextView)itemView.findViewById(R.id.item_countryCodeContent_countryName_textView);
            mCountryCodeTextView = (TextView)itemView.findViewById(R.id.item_countryCodeContent_countryCode_textView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read at click time, so a listener set after holders exist still
                    // receives clicks; with none set, clicks are ignored.
                    if(mListener!=null){
                        ItemDataTransfer itemDataTransfer = (ItemDataTransfer) itemView.getTag();
                        mListener.onItemClick(itemDataTransfer.countryName,itemDataTransfer.countryCode);
                    }
                }
            });
        }

    }

    /** 显示区域标题的ViewHolder **/
    class CountryCodeSectionHeaderViewHolder extends RecyclerView.ViewHolder{

        TextView mTitleTextView;

        public CountryCodeSectionHeaderViewHolder(View view) {
            super(view);
            mTitleTextView = (TextView)view.findViewById(R.id.item_countryCodeContent_sectionTitle_textView);
        }
    }

    /** 显示区域结束的Footer对象 **/
    class CountryCodeSectionFooterViewHolder extends RecyclerView.ViewHolder{
        public CountryCodeSectionFooterViewHolder(View view) {
            super(view);
        }
    }


    /**
     * Receives the displayed name and the code with its leading "+".
     */
    public interface OnItemClickListener{
        public void onItemClick(String countryName,String countryCode);
    }

    /** 给itemView标记tag时，用于传递的数据类型。 **/
    private class ItemDataTransfer{
        String countryName;
        String countryCode;
    }

}
