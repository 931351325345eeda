/*
 * Backs a RecyclerView list of folders, where each row shows a folder name and its video count,
 * with a text filter and a set of selected rows. Rows read from the filtered list, which starts as
 * the full list itself and is swapped by the filter. So getItemCount, binding, clicks, getItem and
 * removeItem all index the list the user currently sees. Selection is kept by adapter position:
 * toggling redraws one row, and binding paints selected rows with a highlight and the others with
 * the theme. Row clicks, long presses and more-icon taps go to the one listener set with
 * setFolderItemOnClick.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.FolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.AppUtils;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import java.util.ArrayList;
import java.util.List;

public class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.FolderViewHolder> implements Filterable {

    /**
     * Used for the string lookup and the theme settings when rows are built and bound.
     */
    private Context mContext;
    /**
     * List the RecyclerView shows; it is either the full list object itself or a new list built by
     * the filter.
     */
    private List<FolderItem> mFilterFoldersList;
    /**
     * Full list that the filter always searches; removeItem also deletes from it.
     */
    private List<FolderItem> mOriFoldersList;
    /**
     * Receiver for row, long-press and more-icon clicks; while it is null, clicks are ignored.
     */
    private FolderItemOnClick mFolderItemOnClick;

    /**
     * Built on the first getFilter call and reused afterwards.
     */
    private Filter mFolderListFilter;
    /**
     * Keys are adapter positions of selected rows; a key is present only while its row is
     * selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Each callback gets a position in the shown list together with the item at that position, so
     * a filtered row reports the item the user tapped.
     */
    public interface FolderItemOnClick {
        void onFolderSingleClick(int position, FolderItem folderItem);
        void onFolderLongClick(int position, FolderItem folderItem);
        void onMoreButtonClick(View view, int position, FolderItem folderItem);
    }

    public FoldersAdapter(Context context, List<FolderItem> objects) {
        mContext = context;
        mOriFoldersList = objects;
        // Both fields start as the same list object. removeItem deletes from the list the caller
        // passed in, also while a filter is active.
        mFilterFoldersList = mOriFoldersList;
    }

    public void setFolderItemOnClick(FolderItemOnClick mFolderItemOnClick){
        this.mFolderItemOnClick = mFolderItemOnClick;
    }
    @Override
    public int getItemCount() {
        return mFilterFoldersList.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {

        // position indexes the filtered list, the same list getItemCount measures.
        FolderItem folderItem = mFilterFoldersList.get(position);
        folderViewHolder.tvFolderName.setText(folderItem.getName());

        // The label is the count, a space and the string resource; for example, 12 becomes "12 "
        // followed by that word. Any exception leaves the label empty.
        String totalVideotext = "";
        try {
            totalVideotext = String.valueOf(folderItem.getTotalVideos()) + " " +mContext.getString(R.string.video_text);
        }catch (Exception e){
            totalVideotext = "";
        }
        folderViewHolder.tvTotalVideos.setText(totalVideotext);

        // Both branches are needed because holders are reused; without the reset, a row bound
        // after a selected one would keep the highlight.
        if(selectedItems.get(position, false)) {
            folderViewHolder.setItemActivated();
        }else {
            folderViewHolder.setItemDeactivated();
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent's
        // layout params still apply.
        return new FolderViewHolder
                (LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.folder_video_item, viewGroup, false));
    }

    /**
     * Inner class, so the listeners read the adapter's current list and listener at click time
     * rather than values captured when the holder was built.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView tvFolderName;
        TextView tvTotalVideos;
        RelativeLayout rlytFolderItemLayout;
        ImageView iv_folder_more_option;
        CardView folder_item;

        FolderViewHolder(View itemView) {
            super(itemView);
            rlytFolderItemLayout = (RelativeLayout) itemView.findViewById(R.id.folder_item_layout);
            tvFolderName = (TextView) itemView.findViewById(R.id.tv_folder_name);
            tvTotalVideos = (TextView) itemView.findViewById(R.id.tv_total_videos);
            iv_folder_more_option = (ImageView) itemView.findViewById(R.id.iv_folder_more_option);
            folder_item = (CardView) itemView.findViewById(R.id.folder_item);


            // The theme index is read once, when the holder is created; later binds only reapply
            // the layout background through setItemDeactivated.
            AppUtils.setCardViewTheme(mContext,
                    SettingsPreferences.getThemeIndex(mContext), folder_item);
            AppUtils.setViewTheme(mContext,
                    SettingsPreferences.getThemeIndex(mContext), rlytFolderItemLayout);


            iv_folder_more_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position in the adapter's shown list, used to index the filtered list so
                    // the callback gets the item shown in this row. Clicks do nothing while no
                    // listener is set, or on a row that is leaving the list.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if (mFolderItemOnClick != null){
                        mFolderItemOnClick.onMoreButtonClick(iv_folder_more_option,position,mFilterFoldersList.get(position));
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    // Returning true consumes the long press, so the plain click listener does not
                    // fire for it as well.
                    if (position == RecyclerView.NO_POSITION) return true;
                    Logging.d("LOng click reclyer view");
                    if (mFolderItemOnClick != null){
                        mFolderItemOnClick.onFolderLongClick(position,mFilterFoldersList.get(position));
                    }
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Logging.d("Single click reclyer view");
                    if (mFolderItemOnClick != null){
                        mFolderItemOnClick.onFolderSingleClick(position,mFilterFoldersList.get(position));
                    }
                }
            });

        }

        public void setItemActivated(){
            rlytFolderItemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        /**
         * Restores the themed background that setItemActivated replaced with the selection
         * drawable.
         */
        public void setItemDeactivated(){
            AppUtils.setViewTheme(mContext,
                    SettingsPreferences.getThemeIndex(mContext), rlytFolderItemLayout);
        }

    }

    /**
     * Removes the item from the shown list first, then passes that removed item to remove on the
     * full list. notifyItemRemoved animates just that row at its position in the shown list.
     */
    public void removeItem(int position){
        mOriFoldersList.remove(mFilterFoldersList.remove(position));
        notifyItemRemoved(position);
    }

    public FolderItem getItem(int position) {
        return mFilterFoldersList.get(position);
    }

    /**
     * Example: toggling 2 adds key 2, and toggling 2 again deletes it; only row 2 is redrawn.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Redraws every row, since any of them may have been highlighted.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Keys come out in ascending order because SparseBooleanArray keeps them sorted; toggling 5
     * and then 1 yields [1, 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public Filter getFilter() {
        if(mFolderListFilter == null) {
            mFolderListFilter = new FolderListFilter();
        }
        return mFolderListFilter;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the main thread, so the shown
     * list is only replaced on the main thread.
     */
    private class FolderListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = mOriFoldersList;
                results.count = mOriFoldersList.size();
            }
            else {
                // We perform filtering operation
                ArrayList<FolderItem> tempFilterList = new ArrayList<>();
                for (FolderItem folderItem : mOriFoldersList) {
                    // The match is a case-insensitive substring test after trimming both sides;
                    // for example, constraint " cam" matches "My Camera", because "MY CAMERA"
                    // contains "CAM".
                    if (folderItem.getName().toUpperCase().trim().contains(constraint.toString().toUpperCase().trim())){
                        tempFilterList.add(folderItem);
                    }
                }
                results.values = tempFilterList;
                results.count = tempFilterList.size();

            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // A null or empty constraint hands back the full list object itself, so afterwards
            // both fields point to one list again.
            mFilterFoldersList = (List<FolderItem>) results.values;
            Logging.d("mFilterFoldersList==>"+mFilterFoldersList.size());
            Logging.d("mOriFoldersList==>"+mOriFoldersList.size());
            notifyDataSetChanged();
        }
    }
}
