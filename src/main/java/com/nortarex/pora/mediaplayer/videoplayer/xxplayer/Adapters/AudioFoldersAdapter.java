/*
 * Backs a RecyclerView of audio folders, one row per folder with its name and a count line, plus a
 * name search and a set of selected rows. The full list from the constructor is kept apart from
 * the shown list, which FolderListFilter rebuilds from the full list. Every position used by
 * binding, clicks, getItem, removeItem and the selection methods indexes the shown list. Taps,
 * long presses and the more-option button go to the FolderItemOnClick set through
 * setFolderItemOnClick, with the position and item at tap time. Selected rows get a selected
 * drawable; other rows get the theme background again.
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

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioFolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.AppUtils;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import java.util.ArrayList;
import java.util.List;

public class AudioFoldersAdapter extends RecyclerView.Adapter<AudioFoldersAdapter.AudioFolderViewHolder> implements Filterable {
	private Context mContext;
	/**
	 * Full list from the constructor; both filter branches read only this one.
	 */
	private List<AudioFolderItem> mOriFoldersList;
	/**
	 * Rows on screen: either mOriFoldersList itself or a filtered copy built by FolderListFilter.
	 */
	private List<AudioFolderItem> mFilterFoldersList;
	/**
	 * Keys are shown-list positions of selected rows; a present key always maps to true, since
	 * toggleSelection deletes the key instead of storing false.
	 */
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	private FolderItemOnClick mFolderItemOnClick;
	/**
	 * Created on the first getFilter call and reused after that.
	 */
	private Filter mFolderListFilter;

	public void setFolderItemOnClick(FolderItemOnClick pFolderItemOnClick) {
		mFolderItemOnClick = pFolderItemOnClick;
	}

	/**
	 * The shown list starts as the same instance as objects, until a non-empty filter replaces it.
	 * removeItem edits the caller's list either way.
	 */
	public AudioFoldersAdapter(Context context, List<AudioFolderItem> objects) {
		mContext = context;
		mOriFoldersList = objects;
		mFilterFoldersList = mOriFoldersList;
	}

	@Override
	public int getItemCount() {
		return mFilterFoldersList.size();
	}

	@Override
	public void onBindViewHolder(AudioFolderViewHolder folderViewHolder, int position) {

		AudioFolderItem folderItem = mFilterFoldersList.get(position);
		folderViewHolder.tvFolderName.setText(folderItem.getName());

		// Stays empty if building the count line throws, so setText still overwrites whatever text
		// a recycled holder carried.
		String totalVideotext = "";
		try {
			totalVideotext = String.valueOf(folderItem.getTotalVideos()) + " "
					+ mContext.getString(R.string.audio);
		} catch (Exception e) {
		}
		folderViewHolder.tvTotalVideos.setText(totalVideotext);

		// change the row state to activated
		if (selectedItems.get(position, false)) {
			folderViewHolder.setItemActivated();
		} else {
			// Reapplying the theme clears the selected drawable a recycled holder may still show
			// from another position.
			folderViewHolder.setItemDeactivated();
		}

	}

	@Override
	public AudioFolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView adds the row view itself.
		return new AudioFolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.folder_audio_item, viewGroup, false));
	}

	@Override
	public Filter getFilter() {
		if (mFolderListFilter == null) {
			mFolderListFilter = new FolderListFilter();
		}
		return mFolderListFilter;
	}

	/**
	 * Removes from the shown list and from the full list, so clearing a search does not bring the
	 * row back. Selection keys are not shifted by this call.
	 */
	public void removeItem(int position) {
        // remove(int) returns the removed element, and that element is then removed from the full
        // list by equals, because under a filter its index there can differ.
        mOriFoldersList.remove(mFilterFoldersList.remove(position));
		notifyItemRemoved(position);
	}

	public AudioFolderItem getItem(int position) {
		return mFilterFoldersList.get(position);
	}

	/**
	 * The theme is applied once per holder at creation; listeners read the position at tap time,
	 * so they follow the row after moves or filtering.
	 */
	class AudioFolderViewHolder extends RecyclerView.ViewHolder {
		TextView tvFolderName;
		TextView tvTotalVideos;
		ImageView iv_folder_more_option;
		RelativeLayout rlytFolderItemLayout;
		CardView folder_item;

		AudioFolderViewHolder(View itemView) {
			super(itemView);
			rlytFolderItemLayout = (RelativeLayout) itemView.findViewById(R.id.folder_audio_item_layout);
			tvFolderName = (TextView) itemView.findViewById(R.id.tv_audio_folder_name);
			tvTotalVideos = (TextView) itemView.findViewById(R.id.tv_audio_total_videos);
			iv_folder_more_option = (ImageView) itemView.findViewById(R.id.iv_audio_folder_more_option);
			folder_item = (CardView) itemView.findViewById(R.id.folder_audio_item);
			AppUtils.setCardViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), folder_item);
			AppUtils.setViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), rlytFolderItemLayout);


			iv_folder_more_option.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final int position = getAdapterPosition();
					// getAdapterPosition gives NO_POSITION while the row is being removed or
					// before layout catches up with an adapter change, and the tap is dropped
					// then.
					if (position == RecyclerView.NO_POSITION) return;

					if (mFolderItemOnClick != null) {
						mFolderItemOnClick.onMoreButtonClick(iv_folder_more_option, position, mFilterFoldersList.get(position));
					}
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					final int position = getAdapterPosition();
					// Returns true even without a position, so the long press is still consumed.
					if (position == RecyclerView.NO_POSITION) return true;
					Logging.d("LOng click reclyer view");
					if (mFolderItemOnClick != null) {
						mFolderItemOnClick.onFolderLongClick(position, mFilterFoldersList.get(position));
					}
					// Consuming the long press keeps the single-click listener from also firing.
					return true;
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
			rlytFolderItemLayout
					.setBackgroundResource(R.drawable.selected_item);
		}

		/**
		 * Used for unselected rows so they match the themed look set in the constructor.
		 */
		public void setItemDeactivated() {
			AppUtils.setViewTheme(mContext,
					SettingsPreferences.getThemeIndex(mContext), rlytFolderItemLayout);
		}
	}

	/**
	 * Flips one shown-list position and rebinds only that row; toggling position 3 twice leaves
	 * the set as it was.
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

	/**
	 * SparseBooleanArray keeps keys in ascending order, so selecting 5 then 2 returns [2, 5].
	 */
	public List<Integer> getSelectedItems() {
		List<Integer> items =
				new ArrayList<Integer>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); i++) {
			items.add(selectedItems.keyAt(i));
		}
		return items;
	}

	private class FolderListFilter extends Filter {

		/**
		 * Runs on the Filter's worker thread and only reads mOriFoldersList; publishResults later
		 * swaps the shown list on the UI thread.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (constraint == null || constraint.length() == 0) {

				// An empty query hands back the full list instance, so the shown and full fields
				// point at one list again.
				results.values = mOriFoldersList;
				results.count = mOriFoldersList.size();

			} else {
				ArrayList<AudioFolderItem> tempFilterList = new ArrayList<AudioFolderItem>();
				for (AudioFolderItem s : mOriFoldersList) {

					// Both sides are upper-cased and trimmed, so " rock" matches "Hard Rock"; a
					// query of only spaces trims to empty, which every name contains, so all items
					// are copied.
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

			// Selection keys are not touched here, so a stored position now names whatever row
			// sits at that index in the new list.
			mFilterFoldersList = (List<AudioFolderItem>) results.values;
			Logging.d("mFilterFoldersList==>" + mFilterFoldersList.size());
			Logging.d("mOriFoldersList==>" + mOriFoldersList.size());
			notifyDataSetChanged();
		}
	}

	/**
	 * Each callback gets the shown-list position and the item there at tap time.
	 */
	public interface FolderItemOnClick {
		void onFolderLongClick(int position, AudioFolderItem folderItem);

		void onFolderSingleClick(int position, AudioFolderItem folderItem);

		void onMoreButtonClick(View btn, int postion, AudioFolderItem folderItem);
	}

}
