/*
 * Backs a RecyclerView list of videos, where each row shows title, duration, resolution and a
 * thumbnail, with a name filter and position-based selection. Thumbnails load in two steps: each
 * bind starts an AsyncTask that looks up a thumbnail file path off the main thread, and its result
 * is handed to Picasso to draw into the row's ImageView. Each holder keeps its current task, and
 * every bind cancels the old one, so a reused row does not receive the thumbnail of the item it
 * showed before. Recycling a row also cancels Picasso's pending request and resets the default
 * image. setList swaps in a new list and drops any filter result.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Adapters;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.ExtractThumbUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.AppUtils;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Shown list; it is the full list object itself until a filter runs, and the filter's result
     * afterwards.
     */
    private List<VideoItem> mFilterItemsList;
    /**
     * Full list that the filter searches; setList replaces it.
     */
    private List<VideoItem> mOriItemsList;
    private ItemOnClick mItemOnClick;

    private Filter mItemListFilter;
    /**
     * Adapter positions of selected rows; a key exists only while its row is selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Each callback gets a position in the shown list and the item at that position in the
     * filtered list.
     */
    public interface ItemOnClick {
        void onItemSingleClick(int position, VideoItem videoItem);
        void onItemLongClick(int position, VideoItem videoItem);
        void onMoreButtonClick(View view,int position, VideoItem folderItem);
    }

    public VideosAdapter(Context context, List<VideoItem> objects) {
        mContext = context;
        mOriItemsList = objects;
        // Both fields start as the same list object. removeItem deletes from the list the caller
        // passed in, also while a filter is active.
        mFilterItemsList = mOriItemsList;
    }

    public void setItemOnClick(ItemOnClick itemOnClick){
        this.mItemOnClick = itemOnClick;
    }

    /**
     * Replaces the context and both list fields with the given list, so any earlier filter result
     * is dropped, then redraws every row.
     */
    public void setList(Context context, List<VideoItem> objects){
        mContext = context;
        mOriItemsList = objects;
        mFilterItemsList = mOriItemsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFilterItemsList.size();
    }


    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {

        VideoItem videoItem = mFilterItemsList.get(position);
        videoViewHolder.tvTitle.setText(videoItem.getName());

        videoViewHolder.tvDuration.setText(videoItem.getDuration());
        videoViewHolder.tvResolution.setText(videoItem.getResolution());
        // Content Uri for the video file built from the item's data path; the background task uses
        // it to find the thumbnail.
        Uri videoUri = ExtractThumbUtility.getVideoContentUri(mContext,
                new File(videoItem.getData()));

        // Carries the Uri and the target ImageView into the task and brings the thumbnail path
        // back to the main thread.
        VideoAndView container = new VideoAndView();
        container.uri = videoUri;
        container.imageView = videoViewHolder.ivVideoThumbnail;

        // An AsyncTask instance can run only once, so each bind needs a new one. cancel(true)
        // stops the task from the previous bind, whose result would otherwise land in this
        // ImageView, which now shows another video.
        if (videoViewHolder.asyncLoadThumbs == null){
            videoViewHolder.asyncLoadThumbs = new AsyncLoadThumbs();
        }else {
            videoViewHolder.asyncLoadThumbs.cancel(true);
            videoViewHolder.asyncLoadThumbs = new AsyncLoadThumbs();
        }
        videoViewHolder.asyncLoadThumbs.execute(container);

        // The selection state is reset on every bind because the holder may last have shown a
        // selected row.
        if(selectedItems.get(position, false)) {
            videoViewHolder.setItemActivated();
        }else {
            videoViewHolder.setItemDeactivated();
        }

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return new VideoViewHolder
                (LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.video_item, viewGroup, false));
    }

    /**
     * Made fresh for each bind: uri and imageView are set on the main thread before the task
     * starts, and thumbnail is filled in by doInBackground.
     */
    public class VideoAndView{
        public String thumbnail;
        public Uri uri;
        public ImageView imageView;
    }


    /**
     * Inner class, so the listeners read the current filtered list and listener when clicked.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDuration;
        TextView tvResolution;
        RelativeLayout iv_video_more_option;
        ImageView ivVideoThumbnail;
        RelativeLayout rlytVideoItemLayout;
        CardView video_item;
        /**
         * Task started by this holder's latest bind, kept so the next bind can cancel it.
         */
        AsyncLoadThumbs asyncLoadThumbs;

        public VideoViewHolder(View itemView) {
            super(itemView);

            rlytVideoItemLayout = (RelativeLayout) itemView.findViewById(R.id.video_item_layout);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
            tvResolution = (TextView) itemView.findViewById(R.id.tv_resolution);
            ivVideoThumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            iv_video_more_option = (RelativeLayout) itemView.findViewById(R.id.video_more_opt_parent);
            video_item = (CardView) itemView.findViewById(R.id.video_item);

            // The theme index is read once, at creation; binds reapply only the layout background
            // through setItemDeactivated.
            AppUtils.setCardViewTheme(mContext,
                    SettingsPreferences.getThemeIndex(mContext), video_item);
            AppUtils.setViewTheme(mContext,
                    SettingsPreferences.getThemeIndex(mContext), rlytVideoItemLayout);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    // A long press on a row that is leaving the list is still consumed, so no
                    // click follows it.
                    if (position == RecyclerView.NO_POSITION) return true;
                    Logging.d("LOng click reclyer view");
                    if (mItemOnClick != null){
                        mItemOnClick.onItemLongClick(position,mFilterItemsList.get(position));
                    }
                    return true;
                }
            });

            iv_video_more_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position in the adapter's shown list, used to index the filtered list so
                    // the callback gets the item shown in this row. Clicks do nothing while no
                    // listener is set, or on a row that is leaving the list.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Logging.d("More video click");
                    if (mItemOnClick != null){
                        mItemOnClick.onMoreButtonClick(iv_video_more_option,position,mFilterItemsList.get(position));
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Logging.d("Single click reclyer view");
                    Logging.d("Video title==>"+mFilterItemsList.get(position).getTitle());
                    Logging.d("Video DP==>"+mFilterItemsList.get(position).getName());
                    if (mItemOnClick != null){
                        mItemOnClick.onItemSingleClick(position,mFilterItemsList.get(position));
                    }
                }
            });

        }

        public void setItemActivated(){
            rlytVideoItemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void setItemDeactivated(){
            AppUtils.setViewTheme(mContext,
                    SettingsPreferences.getThemeIndex(mContext), rlytVideoItemLayout);
        }
    }

    /**
     * Cancels Picasso's pending load into this ImageView and shows the default image, so a reused
     * row does not show the previous video's thumbnail. The holder's AsyncTask is cancelled on its
     * next bind instead.
     */
    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
        Picasso.with(mContext).cancelRequest(holder.ivVideoThumbnail);
        Picasso.with(mContext)
                .load(R.drawable.default_video_thumbnail)
                .into(holder.ivVideoThumbnail);
    }

    /**
     * Removes the item from the shown list first, then passes that removed item to remove on the
     * full list. Only the row at this shown position is animated out.
     */
    public void removeItem(int position){
        mOriItemsList.remove(mFilterItemsList.remove(position));
        notifyItemRemoved(position);
    }

    public VideoItem getItem(int position) {
        return mFilterItemsList.get(position);
    }

    /**
     * Example: toggling 4 adds key 4 and toggling 4 again deletes it; only that row is redrawn.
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
     * Positions come out in ascending order, because SparseBooleanArray keeps its keys sorted;
     * toggling 7 and then 2 yields [2, 7].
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
        if(mItemListFilter == null) {
            mItemListFilter = new VideoListFilter();
        }
        return mItemListFilter;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the main thread, where the
     * shown list is swapped.
     */
    private class VideoListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = mOriItemsList;
                results.count = mOriItemsList.size();
            }
            else {
                // We perform filtering operation
                ArrayList<VideoItem> tempFilterList = new ArrayList<>();
                for (VideoItem videoItem : mOriItemsList) {
                    Logging.d("Video Name==>"+videoItem+" serach name==>"+constraint.toString());
                    // The match is a case-insensitive substring test with both sides trimmed; for
                    // example, "beach " matches "Beach_Trip", because "BEACH_TRIP" contains
                    // "BEACH".
                    if (videoItem.getName().toUpperCase().trim().contains(constraint.toString().toUpperCase().trim())){
                        tempFilterList.add(videoItem);
                    }
                }
                results.values = tempFilterList;
                results.count = tempFilterList.size();

            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // A null or empty constraint returns the full list object, so both fields point to one
            // list again.
            mFilterItemsList = (List<VideoItem>) results.values;
            Logging.d("Video mFilterItemsList==>"+mFilterItemsList.size());
            Logging.d("Video mOriItemsList==>"+mOriItemsList.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Takes a VideoAndView, reports no progress and returns the same container with its thumbnail
     * path filled in.
     */
    public class AsyncLoadThumbs extends AsyncTask<VideoAndView, Void, VideoAndView> {

        @Override
        protected void onPreExecute() {

        }

        @SafeVarargs
        @Override
        protected final VideoAndView doInBackground(VideoAndView... v) {
            VideoAndView vwCont = v[0];
            vwCont.thumbnail = ExtractThumbUtility
                    .getThumbnailPathForLocalFile(mContext, vwCont.uri);
            return vwCont;
        }

        @Override
        protected void onPostExecute(VideoAndView result) {
            Uri thumbUri = null;
            if (isCancelled()) {

            }else {
                // A null or empty path leaves thumbUri null, and Picasso then shows only the
                // placeholder. A usable path loads the file, with the placeholder shown until the
                // image is ready.
                if (result.thumbnail != null && !result.thumbnail.isEmpty()) {
                    try {
                        thumbUri = Uri.fromFile(new File(result.thumbnail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Picasso.with(mContext)
                        .load(thumbUri)
                        .placeholder(R.drawable.default_video_thumbnail)
                        .into(result.imageView);
            }
        }
    }
}
