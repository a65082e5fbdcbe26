/*
 * Static helpers that give views the app's fixed styling in code: fonts loaded from assets, text
 * size, colour, padding and layout params, a fade-in for the navigation buttons, a centred exit
 * dialog and default options for Universal Image Loader. Sizes given in dp go through
 * GeneralHelper.dpToPx, so they scale with screen density; text sizes use sp.
 */
package com.cylara.edu.kh.view.view_utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.repositories.callback_listener.AlertConfirmCheckoutAction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's look: its two Khmer fonts (assets/fonts), the page texts, the answer buttons, the
 * next/prev/checkout buttons, the exit dialog and the page pictures' loader settings.
 */
public class NBCUIHelper {
    private static final String NORMAL_FONT = "fonts/KhmerOS.ttf";
    private static final String COMIC_FONT = "fonts/KhmerOSfreehand.ttf";

    public static void setNormalTextFont(TextView textView, Context context) {
        // Reads the font from assets on each call, building a new Typeface every time.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), NORMAL_FONT));
    }

    public static void setNbcComicTextFontStyle(TextView textView, Context context) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), COMIC_FONT));
    }

    /**
     * White, centred text on a dark band, so that it reads on any page picture.
     */
    public static void initContentTextViewStyle(TextView textView, Context context) {
        setNormalTextFont(textView, context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x99000000);
        // 12dp on every side; on a screen of density 2.0 that is Math.round(12 × 2.0) = 24 px.
        int padding = GeneralHelper.dpToPx(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        // Full width and wrapped height, replacing any params the view had; they are
        // RelativeLayout params, fitted to a view whose parent is a RelativeLayout.
        textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void setupContentTextViewOfEachPassage(TextView textView, Context context, BookModel.Passage passage) {
        // Styling runs before the text is set; a null content shows as empty text.
        initContentTextViewStyle(textView, context);
        textView.setText(passage.getContent());
    }

    public static void setupAnswerButton(Button button, String content, Context context) {
        button.setText(content);
        setNormalTextFont(button, context);
        // Keeps the answer's text exactly as given instead of capitalised.
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8dp above and below each answer, so stacked answers in a LinearLayout sit 16dp apart.
        params.setMargins(0, GeneralHelper.dpToPx(context, 8), 0, GeneralHelper.dpToPx(context, 8));
        button.setLayoutParams(params);
    }

    /**
     * Fades the next, previous and checkout buttons in; a null layout is skipped. Their visibility
     * stays as the screens set it (a page with answers hides next and prev).
     */
    public static void requestNextPrevButton(RelativeLayout next, RelativeLayout prev, RelativeLayout checkout, Context context) {
        // Each layout gets its own loaded Animation, so the three fades run independently.
        for (RelativeLayout layout : new RelativeLayout[]{next, prev, checkout}) {
            if (layout != null) {
                layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.act_fade_in_anim));
            }
        }
    }

    public static void alertConfirmDialog(Activity activity, AlertConfirmCheckoutAction action) {
        CustomComfirmExitAlertDialog dialog = new CustomComfirmExitAlertDialog(activity, action);
        // getWindow can be null, so the transparent background and centring are applied only when
        // it exists; both are set before show, which then uses them.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        }
        dialog.show();
    }

    public static DisplayImageOptions initialDisplayPassageImagView() {
        // resetViewBeforeLoading clears the view before each new picture, so a reused view does
        // not show the old page while the next one loads.
        return new DisplayImageOptions.Builder().resetViewBeforeLoading(true).build();
    }

    public static ImageLoaderConfiguration initialDisplayPassageImageViewConfiguration(Context context) {
        // Only builds the configuration with those defaults; it takes effect once passed to
        // ImageLoader.getInstance().init.
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(initialDisplayPassageImagView())
                .build();
    }
}
