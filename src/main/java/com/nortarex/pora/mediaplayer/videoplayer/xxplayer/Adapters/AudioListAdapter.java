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

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.ExtractThumbUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.AppUtils;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists audio files with thumbnails, a name filter and a position-keyed selection set.
 * mFilterFoldersList is what the rows show, and every position refers to it.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> implements Filterable {
	private Context mContext;
	private List<AudioItem> mOriFoldersList;
	private List<AudioItem> mFilterFoldersList;
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	private FolderItemOnClick mFolderItemOnClick;
	private Filter mFolderListFilter;

	public void setFolderItemOnClick(FolderItemOnClick pFolderItemOnClick) {
		mFolderItemOnClick = pFolderItemOnClick;
	}

	/**
	 * The shown list starts as the same instance as objects, until a non-empty filter replaces it.
	 * removeItem edits the caller's list either way.
	 */
	public AudioListAdapter(Context context, List<AudioItem> objects) {
		mContext = context;
		mOriFoldersList = objects;
		mFilterFoldersList = mOriFoldersList;
	}

	/**
	 * Replaces the data and the context and drops any filter result. Rows show the full new list
	 * until filtering runs again.
	 */
	public void setList(Context context, List<AudioItem> items) {
		mContext = context;
		mOriFoldersList = items;
		mFilterFoldersList = mOriFoldersList;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mFilterFoldersList.size();
	}
	
	// cancel any pending thumbnail load and reset to the default image
	@Override
	public void onViewRecycled(AudioViewHolder holder) {
		super.onViewRecycled(holder);
		Picasso.with(mContext).cancelRequest(holder.ivVideoThumbnail);
		Picasso.with(mContext).load(R.drawable.default_audio_thumbnail).into(holder.ivVideoThumbnail);
	}

	@Override
	public void onBindViewHolder(AudioViewHolder videoViewHolder, int position) {

		AudioItem videoItem = mFilterFoldersList.get(position);
		videoViewHolder.tvTitle.setText(videoItem.getName());
		videoViewHolder.tvDuration.setText(videoItem.getDuration());
		videoViewHolder.tvResolution.setText(videoItem.getResolution());

		// Load thumb in Ui using Picasso.
		Uri videoUri = ExtractThumbUtility.getAudioContentUri(mContext, new File(videoItem.getData()));

		// Bundles the content Uri and the target view, so the background task can hand both to
		// onPostExecute.
		VideoAndView container = new VideoAndView();
		container.uri = videoUri;
		container.imageView = videoViewHolder.ivVideoThumbnail;

		if (videoViewHolder.asyncLoadThumbs == null) {
			videoViewHolder.asyncLoadThumbs = new AsyncLoadThumbs();
		} else {
			// An AsyncTask can be executed only once, so every bind starts a fresh task.
			// Cancelling the old one makes its onPostExecute skip, so a slow lookup for an earlier
			// row cannot overwrite this row's thumbnail.
			videoViewHolder.asyncLoadThumbs.cancel(true);
			videoViewHolder.asyncLoadThumbs = new AsyncLoadThumbs();
		}
		videoViewHolder.asyncLoadThumbs.execute(container);

		// change the row state to activated
		if (selectedItems.get(position, false)) {
			videoViewHolder.setItemActivated();
		} else {
			// A recycled row may still carry the selected background, so unselected rows get the
			// theme background applied again.
			videoViewHolder.setItemDeactivated();
		}

	}

	@Override
	public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new AudioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.audio_item, viewGroup, false));
	}

	@Override
	public Filter getFilter() {
		if (mFolderListFilter == null) {
			mFolderListFilter = new VideoListFilter();
		}
		return mFolderListFilter;
	}

	/**
	 * Removes from the shown list and from the full list, so clearing a search does not bring the
	 * row back. Selection keys are not shifted by this call.
	 */
	public void removeItem(int position) {
		mOriFoldersList.remove(mFilterFoldersList.remove(position));
		notifyItemRemoved(position);

	}

	public AudioItem getItem(int position) {
		return mFilterFoldersList.get(position);
	}

	class AudioViewHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;
		TextView tvDuration;
		TextView tvResolution;
		ImageView ivVideoThumbnail;
		RelativeLayout iv_video_more_option;
		RelativeLayout rlytVideoItemLayout;
		CardView video_item;
		AsyncLoadThumbs asyncLoadThumbs;

		public AudioViewHolder(View itemView) {
			super(itemView);
			rlytVideoItemLayout = (RelativeLayout) itemView.findViewById(R.id.audio_item_layout);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_audio_title);
			tvDuration = (TextView) itemView.findViewById(R.id.tv_audio_duration);
			tvResolution = (TextView) itemView.findViewById(R.id.tv_audio_resolution);
			ivVideoThumbnail = (ImageView) itemView.findViewById(R.id.iv_audio_thumb);
			iv_video_more_option = (RelativeLayout) itemView.findViewById(R.id.audio_more_opt_parent);
			video_item = (CardView) itemView.findViewById(R.id.audio_item);
			AppUtils.setCardViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), video_item);
			AppUtils.setViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), rlytVideoItemLayout);

			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Position is read at click time because the listeners are set once and the
					// holder is rebound to other rows.
					final int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) return true;
					Logging.d("LOng click reclyer view");
					if (mFolderItemOnClick != null) {
						mFolderItemOnClick.onFolderLongClick(position, mFilterFoldersList.get(position));
					}
					return true;
				}
			});

			iv_video_more_option.setOnClickListener(new View.OnClickListener() {
				public void onClick(View btn) {
					final int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) return;
					Logging.d("More video click");
					if (mFolderItemOnClick != null) {
						mFolderItemOnClick.onMoreButtonClick(iv_video_more_option, position, mFilterFoldersList.get(position));
					}
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) return;
					Logging.d("Single click reclyer view");
					if (mFolderItemOnClick != null) {
						mFolderItemOnClick.onFolderSingleClick(position, mFilterFoldersList.get(position));
					}
				}
			});
		}

		public void setItemActivated() {
			rlytVideoItemLayout
					.setBackgroundResource(R.drawable.selected_item);
		}

		public void setItemDeactivated() {
			AppUtils.setViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), rlytVideoItemLayout);
		}
	}

	/**
	 * Only the toggled row is redrawn. Keys are positions in the shown list, not item identities.
	 */
	public void toggleSelection(int pos) {
		if (selectedItems.get(pos, false)) {
			selectedItems.delete(pos);
		} else {
			selectedItems.put(pos, true);
		}
		notifyItemChanged(pos);
	}

	/**
	 * Every row is redrawn because any of them might be highlighted.
	 */
	public void clearSelections() {
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		return selectedItems.size();
	}

	/**
	 * Positions come out in ascending order because SparseBooleanArray keeps its keys sorted.
	 */
	public List<Integer> getSelectedItems() {
		List<Integer> items =
				new ArrayList<Integer>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); i++) {
			items.add(selectedItems.keyAt(i));
		}
		return items;
	}

	public interface FolderItemOnClick {
		void onFolderLongClick(int position, AudioItem FolderItem);

		void onFolderSingleClick(int position, AudioItem FolderItem);

		void onMoreButtonClick(View btn, int postion, AudioItem folderItem);
	}

	private class VideoListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// Runs on the Filter's worker thread. A null or empty constraint restores the full
			// list.
			if (constraint == null || constraint.length() == 0) {

				results.values = mOriFoldersList;
				results.count = mOriFoldersList.size();

			} else {
				ArrayList<AudioItem> tempFilterList = new ArrayList<AudioItem>();
				for (AudioItem s : mOriFoldersList) {

					Logging.d("AudioItem Name==>" + s + " serach name==>" + constraint.toString());
					// Case-insensitive substring match with both sides trimmed. For example, "
					// song " matches "My Song 2".
					if (s.getName().toUpperCase().trim().contains(constraint.toString().toUpperCase().trim())) {
						tempFilterList.add(s);
					}
				}

				results.values = tempFilterList;
				results.count = tempFilterList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Runs on the UI thread. The shown list is swapped before notifying, so the item count
			// and the rows agree.
			mFilterFoldersList = (List<AudioItem>) results.values;
			Logging.d("Video mFilterFoldersList==>" + mFilterFoldersList.size());
			Logging.d("Video mOriFoldersList==>" + mOriFoldersList.size());
			notifyDataSetChanged();
		}
	}

	/**
	 * Carries uri into the task, receives the thumbnail path from doInBackground, and names the
	 * ImageView to fill.
	 */
	public class VideoAndView {
		public Uri uri;
		public String thumbnail;
		public ImageView imageView;
	}

	public class AsyncLoadThumbs extends AsyncTask<VideoAndView, Void, VideoAndView> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected VideoAndView doInBackground(VideoAndView... args) {
			// Only the first argument is read. onBindViewHolder always passes exactly one
			// container.
			VideoAndView container = args[0];
			// The thumbnail lookup runs here, off the UI thread.
			container.thumbnail = ExtractThumbUtility.getThumbnailPathForLocalFile(mContext, container.uri);
			return container;
		}

		@Override
		protected void onPostExecute(VideoAndView result) {
			Uri thumbnailUri = null;
			// A task cancelled by a later bind of the same holder leaves the image alone.
			if (!isCancelled()) {
				if (result.thumbnail != null && !result.thumbnail.isEmpty())
					try {
						thumbnailUri = Uri.fromFile(new File(result.thumbnail));
					} catch (Exception e) {
						e.printStackTrace();
					}
				// With no usable path, thumbnailUri stays null and the row depends on the default
				// placeholder image.
				Picasso.with(mContext).load(thumbnailUri).placeholder(R.drawable.default_audio_thumbnail).into(result.imageView);
			}
		}
	}
}
