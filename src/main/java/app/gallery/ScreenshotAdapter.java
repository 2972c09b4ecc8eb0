/*
 * Shows each entry of ImageSelectionStore.images as a grid cell with a reduced thumbnail, the file
 * name and a check mark that mirrors ImageSelectionStore.selectedImages. The adapter keeps no data
 * of its own and reads the shared static lists at bind time, so ScreenshotList fills the store
 * before the list is drawn. Outside selection mode, a tap serializes the whole list to JSON and
 * opens ImageActivity at the tapped index. A long press, or any tap in selection mode, adds the
 * item to the selection and shows MainActivity's delete bar, which must already exist.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.activity.ImageActivity;
import com.ixteren.screenrecorder.activity.MainActivity;

import java.io.File;

import app.model.ImageItem;
import app.settings.ImageSelectionStore;

/**
 * The screenshots list. A tap opens the image viewer at that image; a long press starts selection
 * mode, in which every tap marks one more image for deletion.
 */
public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.Holder> {
    /**
     * Static, so the mode is shared by every adapter instance and outlives any one list; in this
     * class only select changes it.
     */
    public static boolean selectionMode = false;
    /**
     * Used both to inflate cells and to start the viewer; ScreenshotList passes its activity.
     */
    public final Context context;

    public ScreenshotAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The position indexes the shared store list, the same list getItemCount sizes, so the two
        // always agree.
        final ImageItem item = ImageSelectionStore.images.get(position);
        holder.name.setText(new File(item.path).getName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a 1080x2340 screenshot becomes about
        // 270x585, one sixteenth of the pixels.
        options.inSampleSize = 4;
        holder.thumb.setImageBitmap(BitmapFactory.decodeFile(item.path, options));
        // Set on every bind, because a recycled holder may still show the check of the item it
        // held before.
        holder.check.setVisibility(ImageSelectionStore.selectedImages.contains(item) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    select(item, holder);
                    return;
                }
                Intent intent = new Intent(context, ImageActivity.class);
                // The whole list goes along so the viewer can page to neighbours; the viewer works
                // on its decoded copy, not on the store's list.
                intent.putExtra("images", new Gson().toJson(ImageSelectionStore.images));
                // Read at tap time rather than using the bound position, so it stays right after
                // items were inserted above, as the save callback does at index 0.
                intent.putExtra("position", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                select(item, holder);
                // Returning true consumes the long press, so the click listener does not also run.
                return true;
            }
        });
    }

    /**
     * contains compares with equals, which ImageItem does not override, so the same object is not
     * added twice.
     */
    public void select(ImageItem item, Holder holder) {
        selectionMode = true;
        if (!ImageSelectionStore.selectedImages.contains(item)) {
            ImageSelectionStore.selectedImages.add(item);
        }
        holder.check.setVisibility(View.VISIBLE);
        MainActivity.deleteLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return ImageSelectionStore.images.size();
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
