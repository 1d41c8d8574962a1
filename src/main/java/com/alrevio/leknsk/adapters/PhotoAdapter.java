/*
 * Backs a RecyclerView whose items are the bitmaps of the given list followed by one add cell, so
 * the item count is the list size plus one. getItemViewType gives the photo type to positions
 * inside the list and the add type to the last position, and onBindViewHolder sets a bitmap only
 * on photo holders. Taps go out through ICallbacks: the add cell asks the caller for a photo, and
 * a photo's remove button first removes the bitmap from the shared list and then reports the
 * position it had.
 */
package com.alrevio.leknsk.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrevio.leknsk.R;

import java.util.List;

/**
 * Horizontal list of the attached photos followed by one "add photo" cell. The bitmap list is
 * shared with the caller; removing a photo drops its bitmap here and reports its position.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ICallbacks {
        void addPhotoClick();

        void removePhotoClick(int position);
    }

    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;

    private List<Bitmap> list;
    private ICallbacks callbacks;

    public PhotoAdapter(List<Bitmap> list, ICallbacks callbacks) {
        this.list = list;
        this.callbacks = callbacks;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 bitmaps, positions 0 and 1 are photos and position 2 is the add cell; with an
        // empty list, position 0 is the add cell.
        return position < list.size() ? TYPE_PHOTO : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PHOTO) {
            return new PhotoViewHolder(inflater.inflate(R.layout.list_item_photo, parent, false));
        }
        return new AddViewHolder(inflater.inflate(R.layout.list_item_add_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            ((PhotoViewHolder) holder).ivPhoto.setImageBitmap(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
            itemView.findViewById(R.id.ivRemove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes while the holder is being laid out or removed; a position
                    // at or past the list size would make list.remove throw.
                    if (position == RecyclerView.NO_POSITION || position >= list.size()) {
                        return;
                    }
                    list.remove(position);
                    // The list changes before the callback, so the caller sees it without the
                    // bitmap and gets the index the bitmap had.
                    notifyDataSetChanged();
                    callbacks.removePhotoClick(position);
                }
            });
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.addPhotoClick();
                }
            });
        }
    }
}
