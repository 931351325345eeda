/*
 * Feeds a RecyclerView of audio files, one row per file with name, duration, resolution and a
 * thumbnail. onBindViewHolder turns the item's data path into a content Uri and starts an
 * AsyncLoadThumbs on that holder, cancelling the holder's previous task. The task looks up a
 * thumbnail path off the UI thread, and onPostExecute has Picasso load it into the holder's image
 * view. onViewRecycled cancels the holder's pending Picasso request and shows the default image.
 * AudioListFilter rebuilds the shown list from the full list, setList replaces both, and taps go
 * to the ItemOnClick set through setItemOnClick.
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
 * mFilterItemsList is what the rows show, and every position refers to it.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> implements Filterable {
	private Context mContext;
	/**
	 * Full list; the filter always searches this one, and setList replaces it.
	 */
	private List<AudioItem> mOriItemsList;
	/**
	 * Either mOriItemsList itself or a filtered copy built by AudioListFilter.
	 */
	private List<AudioItem> mFilterItemsList;
	/**
	 * Keys are shown-list positions of selected rows; a present key always maps to true, since
	 * toggleSelection deletes instead of storing false.
	 */
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	private ItemOnClick mItemOnClick;
	private Filter mItemListFilter;

	public void setItemOnClick(ItemOnClick pItemOnClick) {
		mItemOnClick = pItemOnClick;
	}

	/**
	 * The shown list starts as the same instance as objects, until a non-empty filter replaces it.
	 * removeItem edits the caller's list either way.
	 */
	public AudioListAdapter(Context context, List<AudioItem> objects) {
		mContext = context;
		mOriItemsList = objects;
		mFilterItemsList = mOriItemsList;
	}

	/**
	 * Points both fields at the new list, dropping any active filter. Selection keys are kept, so
	 * they now name positions in the new list.
	 */
	public void setList(Context context, List<AudioItem> items) {
		mContext = context;
		mOriItemsList = items;
		mFilterItemsList = mOriItemsList;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mFilterItemsList.size();
	}
	
	// cancel any pending thumbnail load and reset to the default image
	@Override
	public void onViewRecycled(AudioViewHolder holder) {
		super.onViewRecycled(holder);
		Picasso.with(mContext).cancelRequest(holder.ivAudioThumbnail);
		// Without this reset, a recycled row would show the previous file's thumbnail until the
		// new one loads.
		Picasso.with(mContext).load(R.drawable.default_audio_thumbnail).into(holder.ivAudioThumbnail);
	}

	@Override
	public void onBindViewHolder(AudioViewHolder audioViewHolder, int position) {

		AudioItem audioItem = mFilterItemsList.get(position);
		audioViewHolder.tvTitle.setText(audioItem.getName());
		audioViewHolder.tvDuration.setText(audioItem.getDuration());
		audioViewHolder.tvResolution.setText(audioItem.getResolution());

		// Load thumb in Ui using Picasso.
		Uri audioUri = ExtractThumbUtility.getAudioContentUri(mContext, new File(audioItem.getData()));

		// Uri and target ImageView travel together, so the task fills the view of the holder that
		// started it.
		AudioAndView container = new AudioAndView();
		container.uri = audioUri;
		container.imageView = audioViewHolder.ivAudioThumbnail;

		if (audioViewHolder.asyncLoadThumbs == null) {
			audioViewHolder.asyncLoadThumbs = new AsyncLoadThumbs();
		} else {
			// Cancelling makes the old task's onPostExecute skip drawing, so a slow lookup for the
			// row's previous item cannot overwrite the new thumbnail.
			audioViewHolder.asyncLoadThumbs.cancel(true);
			audioViewHolder.asyncLoadThumbs = new AsyncLoadThumbs();
		}
		audioViewHolder.asyncLoadThumbs.execute(container);

		// change the row state to activated
		if (selectedItems.get(position, false)) {
			audioViewHolder.setItemActivated();
		} else {
			// Reapplies the theme, clearing a selected drawable left on a recycled holder.
			audioViewHolder.setItemDeactivated();
		}

	}

	@Override
	public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new AudioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.audio_item, viewGroup, false));
	}

	@Override
	public Filter getFilter() {
		if (mItemListFilter == null) {
			mItemListFilter = new AudioListFilter();
		}
		return mItemListFilter;
	}

	/**
	 * Removes from the shown list and from the full list, so clearing a search does not bring the
	 * row back. Selection keys are not shifted by this call.
	 */
	public void removeItem(int position) {
		// remove(int) returns the element, which is then removed from the full list by equals,
		// since its index there can differ under a filter.
		mOriItemsList.remove(mFilterItemsList.remove(position));
		notifyItemRemoved(position);

	}

	public AudioItem getItem(int position) {
		return mFilterItemsList.get(position);
	}

	class AudioViewHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;
		TextView tvDuration;
		TextView tvResolution;
		ImageView ivAudioThumbnail;
		RelativeLayout iv_audio_more_option;
		RelativeLayout rlytAudioItemLayout;
		CardView audioItemCard;
		/**
		 * Last thumbnail task started for this holder; onBindViewHolder cancels it before starting
		 * another.
		 */
		AsyncLoadThumbs asyncLoadThumbs;

		public AudioViewHolder(View itemView) {
			super(itemView);
			rlytAudioItemLayout = (RelativeLayout) itemView.findViewById(R.id.audio_item_layout);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_audio_title);
			tvDuration = (TextView) itemView.findViewById(R.id.tv_audio_duration);
			tvResolution = (TextView) itemView.findViewById(R.id.tv_audio_resolution);
			ivAudioThumbnail = (ImageView) itemView.findViewById(R.id.iv_audio_thumb);
			iv_audio_more_option = (RelativeLayout) itemView.findViewById(R.id.audio_more_opt_parent);
			audioItemCard = (CardView) itemView.findViewById(R.id.audio_item);
			AppUtils.setCardViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), audioItemCard);
			AppUtils.setViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), rlytAudioItemLayout);

			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					final int position = getAdapterPosition();
					// NO_POSITION appears while the row is being removed or before layout catches
					// up; the long press is still consumed but not forwarded.
					if (position == RecyclerView.NO_POSITION) return true;
					Logging.d("LOng click reclyer view");
					if (mItemOnClick != null) {
						mItemOnClick.onItemLongClick(position, mFilterItemsList.get(position));
					}
					// Consuming the long press keeps the single-click listener from also firing.
					return true;
				}
			});

			iv_audio_more_option.setOnClickListener(new View.OnClickListener() {
				public void onClick(View btn) {
					final int position = getAdapterPosition();
					// Taps on a row without a valid position are dropped.
					if (position == RecyclerView.NO_POSITION) return;
					Logging.d("More video click");
					if (mItemOnClick != null) {
						mItemOnClick.onMoreButtonClick(iv_audio_more_option, position, mFilterItemsList.get(position));
					}
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) return;
					Logging.d("Single click reclyer view");
					if (mItemOnClick != null) {
						mItemOnClick.onItemSingleClick(position, mFilterItemsList.get(position));
					}
				}
			});
		}

		public void setItemActivated() {
			rlytAudioItemLayout
					.setBackgroundResource(R.drawable.selected_item);
		}

		public void setItemDeactivated() {
			AppUtils.setViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), rlytAudioItemLayout);
		}
	}

	/**
	 * Flips one shown-list position and rebinds only that row; toggling 4 twice leaves the set
	 * unchanged.
	 */
	public void toggleSelection(int pos) {
		if (selectedItems.get(pos, false)) {
			selectedItems.delete(pos);
		} else {
			selectedItems.put(pos, true);
		}
		notifyItemChanged(pos);
	}

	public void clearSelections() {
		selectedItems.clear();
		// Full rebind because any number of rows may have lost their selected background.
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		return selectedItems.size();
	}

	public List<Integer> getSelectedItems() {
		List<Integer> items =
				new ArrayList<Integer>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); i++) {
			// Keys come out in ascending order, so selecting 7 then 1 returns [1, 7].
			items.add(selectedItems.keyAt(i));
		}
		return items;
	}

	public interface ItemOnClick {
		void onItemLongClick(int position, AudioItem audioItem);

		void onItemSingleClick(int position, AudioItem audioItem);

		void onMoreButtonClick(View btn, int postion, AudioItem folderItem);
	}

	private class AudioListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (constraint == null || constraint.length() == 0) {

				// An empty query hands back the full list instance, so both fields point at one
				// list again.
				results.values = mOriItemsList;
				results.count = mOriItemsList.size();

			} else {
				ArrayList<AudioItem> tempFilterList = new ArrayList<AudioItem>();
				for (AudioItem s : mOriItemsList) {

					Logging.d("AudioItem Name==>" + s + " serach name==>" + constraint.toString());
					// Both sides are upper-cased and trimmed, so "love " matches "Lovely Day"; a
					// query of only spaces trims to empty and matches every name.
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

			// Selection keys are not remapped, so a stored position names whatever row sits at
			// that index now.
			mFilterItemsList = (List<AudioItem>) results.values;
			Logging.d("Video mFilterItemsList==>" + mFilterItemsList.size());
			Logging.d("Video mOriItemsList==>" + mOriItemsList.size());
			notifyDataSetChanged();
		}
	}

	/**
	 * Carries the input Uri and target view into AsyncLoadThumbs and brings the found thumbnail
	 * path back.
	 */
	public class AudioAndView {
		public Uri uri;
		/**
		 * Filled by doInBackground; null or empty when no thumbnail path is found.
		 */
		public String thumbnail;
		public ImageView imageView;
	}

	public class AsyncLoadThumbs extends AsyncTask<AudioAndView, Void, AudioAndView> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected AudioAndView doInBackground(AudioAndView... args) {
			AudioAndView container = args[0];
			// The path lookup runs here, off the UI thread, and fills the same container it
			// received.
			container.thumbnail = ExtractThumbUtility.getThumbnailPathForLocalFile(mContext, container.uri);
			return container;
		}

		@Override
		protected void onPostExecute(AudioAndView result) {
			Uri thumbnailUri = null;
			// A task cancelled by a later bind or recycle draws nothing.
			if (!isCancelled()) {
				if (result.thumbnail != null && !result.thumbnail.isEmpty())
					try {
						thumbnailUri = Uri.fromFile(new File(result.thumbnail));
					} catch (Exception e) {
						e.printStackTrace();
					}
				// With no usable path, thumbnailUri stays null and Picasso shows the placeholder
				// in the row.
				Picasso.with(mContext).load(thumbnailUri).placeholder(R.drawable.default_audio_thumbnail).into(result.imageView);
			}
		}
	}
}
