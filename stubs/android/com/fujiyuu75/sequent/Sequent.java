// Small replacement for Sequent (animation library, not served by the registry): animates the
// children of a group one after another with Android view animations of the chosen kind.
package com.fujiyuu75.sequent;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class Sequent {
    private static final int DURATION = 500;
    private static final int DELAY = 100;

    private final ViewGroup viewGroup;
    private Animation animation = Animation.FADE_IN;

    private Sequent(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public static Sequent origin(ViewGroup viewGroup) {
        return new Sequent(viewGroup);
    }

    public Sequent anim(Context context, Animation animation) {
        this.animation = animation;
        return this;
    }

    public Sequent start() {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            android.view.animation.Animation childAnimation = create();
            childAnimation.setDuration(DURATION);
            childAnimation.setStartOffset(i * DELAY);
            viewGroup.getChildAt(i).startAnimation(childAnimation);
        }
        return this;
    }

    private android.view.animation.Animation create() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        if (animation == Animation.BOUNCE_IN) {
            set.addAnimation(new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f));
            set.setInterpolator(new OvershootInterpolator());
        } else if (animation == Animation.FADE_IN_UP) {
            set.addAnimation(new TranslateAnimation(
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0f,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0f,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0f));
        }
        return set;
    }
}
