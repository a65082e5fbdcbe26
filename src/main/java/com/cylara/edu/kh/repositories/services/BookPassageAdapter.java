package com.cylara.edu.kh.repositories.services;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.model.data.contract.BaseResourceURLConfiguration;
import com.cylara.edu.kh.view.view_utils.GlideImageLoadingHelper;
import com.cylara.edu.kh.view.view_utils.NBCUIHelper;

import java.util.List;

/**
 * Adapter for main menu book cards. The context must be an Activity because the constructor casts
 * it.
 */
public class BookPassageAdapter extends RecyclerView.Adapter<BookPassageAdapter.BookHolder> {
    private List<BookModel> books;
    private BookEvent bookEvent;
    //[*] ADD CONTEXT FIELD
    private Context mContext;
    private Activity activity;
    //[*] RESOURCE URL CONFIGURATION UTILS
    private BaseResourceURLConfiguration baseResourceURLConfiguration;

    //[*] CONSTRUCTOR
    public BookPassageAdapter(List<BookModel> books, BookEvent bookEvent, Context context){
        this.books = books;
        this.bookEvent = bookEvent;
        //[*] INSTANTIATE CONTEXT
        this.mContext = context;
        // A non-Activity context throws ClassCastException here. A null context leaves activity
        // null, so no row is ever bound.
        if(this.mContext != null){
            //[*] INSTANTIATE ACTIVITY
            this.activity = (Activity) this.mContext;
        }
        //- INSTANTIATE BASE RESOURCE URL CONFIGURATION
        this.baseResourceURLConfiguration = BaseResourceURLConfiguration.getInstance();
    }

    /**
     * Called to get the size of lists in recycler
     * @return Int Data Type
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(this.books == null || this.books.size() <= 0){
            return 0;
        }
        return this.books.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BookHolder bookHolder, int i) {
        // Captured for the click listener. It is the position at bind time, so it is stale if
        // items move without a rebind.
        final int position = i;
        // A null item leaves the row unbound, so a recycled holder keeps its previous image, text
        // and click handler.
        if(this.books.get(i) == null){
            return;
        }
        // The activity is needed to read the screen width for thumbnail sizing: width is the
        // screen width / 3, and height is the screen width / 2 / 1.3. For example, 1080 px gives
        // 360 x 415.
        if (this.activity == null){
            return;
        }
        // The id doubles as an availability flag. A null or empty id shows the coming-soon label,
        // but only a null id makes the click do nothing.
        String status = this.books.get(i).getId();


        //[*CHECK] COMPUTE IMAGE SIZE
        DisplayMetrics metrics = new DisplayMetrics();
        //[*CHECK] FORCE ACTIVITY TO GET THE METRICS
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //[*CHECK] ASSIGN NEW METRICS FOR THUMBNAIL WIDTH
        bookHolder.thumbnail.getLayoutParams().width = (int) (metrics.widthPixels / 3.0F);
        //[*CHECK] ASSIGN NEW METRICS FOR THUMBNAIL HEIGHT
        bookHolder.thumbnail.getLayoutParams().height = (int) ((metrics.widthPixels/2.0F)/1.3f);
        NBCUIHelper.setNormalTextFont(bookHolder.statusView,this.mContext);
        //[*CHECK] GLIDE MANUAL LOADING OPTIONS
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true); //[*CHECK] SKIP MEMORY CACHE
        //finally load and set the image
        Glide.with(this.mContext)
                .load(this.baseResourceURLConfiguration.BASE_IMAGE_URL+this.books.get(i).getImageUrl())//[*]CALL LOADER
                .apply(options)//[*CHECK] OPTIONS SETTING
                .into(bookHolder.thumbnail);//[*]Binding to image view

        //[*]: NBC GLIDE UTILS
        new GlideImageLoadingHelper.Builder()
                .setUrl(this.books.get(i).getImageUrl())
                .setImageView(bookHolder.thumbnail)
                .setOptions()
                .apply();

        //- DISPLAY PASSAGE STATUS
        if(status == null || status.isEmpty()){
            //[*] DISPLAY IF NOT AVAILABLE
            bookHolder.statusView.setText("មកដល់ឆាប់ៗ");
        }else{
            //[*] DISPLAY BLANK IF AVAILABLE
            bookHolder.statusView.setText("");
        }

        //[*] CLICK LISTENER
        bookHolder.contentWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read at click time, so this may not be the item that was bound if
                // the list changed.
                if(books.get(position).getId() == null){
                    return;
                }
                bookEvent.onBookClickListener(view, books.get(position));
            }
        });

    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //INFLATE VIEW
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_main_menu_book_item, parent, false);
        //RETURN OUR HOLDER
        return new BookHolder(view);
    }

    /**
     * Tries to create custom object for view holder
     */
    class BookHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        TextView statusView;
        RelativeLayout contentWrapper;
        BookHolder(View view){
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            //[*] STATUS TEXT VIEW
            statusView = view.findViewById(R.id.tv_menu_status);
            //[*] CONTENT WRAPPER
            contentWrapper = view.findViewById(R.id.content_book_wrapper);
        }
    }

    /**
     * Called only for books whose id is not null.
     */
    public interface BookEvent {
        void onBookClickListener(View view, BookModel book);
    }
}
