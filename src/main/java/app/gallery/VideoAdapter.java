/*
 * Shows each entry of VideoSelectionStore.videos as a grid cell with a video thumbnail, the file
 * name and a check mark that mirrors VideoSelectionStore.selectedVideos. All data lives in the
 * static store, which VideoList fills before the list is drawn. Outside selection mode, a tap
 * serializes the whole list to JSON and opens VideoActivity at the tapped index, whose delete
 * removes the same index from the store list. A long press, or any tap in selection mode, adds the
 * item to the selection and shows MainActivity's static delete bar.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.activity.VideoActivity;
import com.ixteren.screenrecorder.activity.MainActivity;

import java.io.File;

import app.model.VideoItem;
import app.settings.VideoSelectionStore;

/**
 * The recordings list. A tap opens the video viewer at that recording; a long press starts selection
 * mode, in which every tap marks one more recording for deletion.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    /**
     * Static and shared by every instance; in this class only select sets it.
     */
    public static boolean selectionMode = false;
    /**
     * Used to inflate cells and to start the viewer, so it must be able to start activities.
     */
    public final Context context;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The position indexes the shared store list, which getItemCount also sizes.
        final VideoItem item = VideoSelectionStore.videos.get(position);
        holder.name.setText(new File(item.path).getName());
        // MINI_KIND asks for a small frame, not a full-size one; createVideoThumbnail returns null
        // when the file cannot be decoded, which leaves the cell blank.
        holder.thumb.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Images.Thumbnails.MINI_KIND));
        // Set on every bind, since a recycled holder may carry the check of its previous item.
        holder.check.setVisibility(VideoSelectionStore.selectedVideos.contains(item) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    select(item, holder);
                    return;
                }
                Intent intent = new Intent(context, VideoActivity.class);
                // The viewer gets the whole list so it can page; VideoDeleteConfirmListener later
                // removes the same index from both its copy and this store list.
                intent.putExtra("videos", new Gson().toJson(VideoSelectionStore.videos));
                // Taken at tap time, so the index is current even if the list changed since the
                // bind.
                intent.putExtra("position", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                select(item, holder);
                // Consumes the long press so no click follows.
                return true;
            }
        });
    }

    /**
     * contains relies on equals, which VideoItem does not override, so an item object is stored at
     * most once.
     */
    public void select(VideoItem item, Holder holder) {
        selectionMode = true;
        if (!VideoSelectionStore.selectedVideos.contains(item)) {
            VideoSelectionStore.selectedVideos.add(item);
        }
        holder.check.setVisibility(View.VISIBLE);
        MainActivity.deleteLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return VideoSelectionStore.videos.size();
    }

    /** Clears the marks; the caller empties the selection before the list is drawn again. */
    public void notifySelectedChanged() {
        notifyDataSetChanged();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView name;
        public final View check;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb);
            name = view.findViewById(R.id.name);
            check = view.findViewById(R.id.check);
        }
    }
}
