package com.cylara.edu.kh.repositories.services;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.view.view_utils.GlideImageLoadingHelper;

import java.util.List;

/**
 * Adapter for story thumbnails. It has the same shape as BookPassageAdapter, but without
 * screen-based sizing or a status label.
 */
public class BooksRoomAdapter extends RecyclerView.Adapter<BooksRoomAdapter.BookHolder>{

    private List<BookModel.Story> stories;
    private BookEvent storyEvent;

    //CONSTRUCTOR [*]
    public BooksRoomAdapter(List<BookModel.Story> stories, BookEvent storyEvent){
        this.stories = stories;
        this.storyEvent = storyEvent;
    }

    /**
     * Called to get the size of lists in recycler
     * @return Int Data Type
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(this.stories == null || this.stories.size() <= 0){
            return 0;
        }
        return this.stories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BookHolder bookHolder, int i) {
        // This is the bind-time position that the click listener uses, so it goes stale if items
        // move without a rebind.
        final int position = i;
        // A recycled holder is cleared first: stories with a null or empty id are left unbound,
        // with no image and no click handler of the story bound to it before.
        Glide.with(bookHolder.thumbnail.getContext()).clear(bookHolder.thumbnail);
        bookHolder.thumbnail.setOnClickListener(null);
        if(this.stories.get(i).getId() == null){
            return;
        }
        if(this.stories.get(i).getId().isEmpty()){
            return;
        }
        //[*]: NBC GLIDE UTILS
        new GlideImageLoadingHelper.Builder()
                .setUrl(this.stories.get(i).getImageUrl())
                .setImageView(bookHolder.thumbnail)
                .setOptions()
                .apply();
        //[*]Action listener
        bookHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //[*]: TRIGGER CALLBACK
                storyEvent.onBookClickListener(view, stories.get(position));
            }
        });
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //INFLATE VIEW
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_book_room_item, parent, false);
        //RETURN OUR HOLDER
        return new BookHolder(view);
    }

    /**
     * Tries to create custom object for view holder
     */
    class BookHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        BookHolder(View view){
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Define custom book event
     */
    public interface BookEvent {
        //[*]: ON CLICK BOOK CALLBACK
        void onBookClickListener(View view, BookModel.Story story);
    }
}
