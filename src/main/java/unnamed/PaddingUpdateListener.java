/*
 * On each animation frame this sets the content view's bottom padding to the animator's current
 * value and keeps the entry's base left, top and right padding. The animator must produce ints,
 * because the value is cast to Integer.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.velrivia.Entry;

public final class PaddingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Entry entry;

    public PaddingUpdateListener(Entry entry) {
        this.entry = entry;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        entry.getBinding().content.setPadding(entry.basePaddingLeft, entry.basePaddingTop, entry.basePaddingRight, (Integer) animator.getAnimatedValue());
    }
}
