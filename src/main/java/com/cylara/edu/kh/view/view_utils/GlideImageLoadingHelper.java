package com.cylara.edu.kh.view.view_utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Loads a picture that the splash screen downloaded (nbc_books/NAME in the app's external files
 * directory) into an image view with Glide.
 */
public class GlideImageLoadingHelper {

    public static class Builder {
        private String url;
        private ImageView imageView;
        private RequestOptions options = new RequestOptions();

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        /**
         * The file is local already: no disk cache, and a centred crop of it.
         */
        public Builder setOptions() {
            this.options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop();
            return this;
        }

        public void apply() {
            Context context = imageView.getContext();
            File file = new File(context.getExternalFilesDir(null), "nbc_books/" + url);
            Glide.with(context).load(file).apply(options).into(imageView);
        }
    }
}
