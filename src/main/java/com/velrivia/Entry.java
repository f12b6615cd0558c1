/*
 * Hosts the app's screens in a content frame above a bottom navigation panel that vertical swipes
 * can collapse and expand with scale-and-slide animations. Touch tracking fields, panelOpen and
 * panelAllowed are shared by dispatchTouchEvent, setPanelOpen and updatePanelForFragment. After
 * each panel change, updatePaddingBottom recomputes the content's bottom padding from the baseline
 * padding and margin captured in onCreate. onCreate must assign binding before anything calls
 * getBinding, which throws otherwise.
 */
package com.velrivia;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import unnamed.AppConfig;
import unnamed.AppListFragment;
import unnamed.BackgroundExecutor;
import unnamed.ConsumeLongClickListener;
import unnamed.DispatchRunnable;
import unnamed.EntryBinding;
import unnamed.EntryCallback;
import unnamed.EntryClickListener;
import unnamed.NullaryFunction;
import unnamed.NodeLinkConverter;
import unnamed.PaddingUpdateListener;
import unnamed.PanelCollapseAction;
import unnamed.PanelLayoutListener;
import unnamed.PolicyFragment;
import unnamed.SubscriptionFragment;

public final class Entry extends Activity {

    /**
     * Baseline padding of the content frame, read once in onCreate; each padding update reuses
     * left, top and right and derives only the bottom.
     */
    public int basePaddingLeft;
    public int basePaddingTop;
    public int basePaddingRight;
    public int basePaddingBottom;
    /**
     * Copied from the panel's RelativeLayout params; they stay 0 if the panel has other params.
     */
    public int marginLeft;
    public int marginRight;
    public int marginBottom;

    /**
     * touchStartY anchors the gesture and is moved after each toggle; lastTouchY is the previous
     * accepted move point.
     */
    public float touchStartX;
    public float touchStartY;
    public float lastTouchY;
    /**
     * A swipeStartTime of 0 means no upward run is being accumulated.
     */
    public long swipeStartTime;
    public float accumulatedSwipeDistance;

    /**
     * A themeResId equal to this leaves the activity's default theme in place.
     */
    public static final int UNSET = 0;
    /**
     * False blocks swipe handling and makes setPanelOpen force the panel open.
     */
    public boolean panelAllowed;

    /**
     * Clears only the upward-run accumulation; the touch anchors are left as they are.
     */
    public final void resetSwipeState() {
        swipeStartTime = 0L;
        accumulatedSwipeDistance = 0f;
    }

    public boolean panelOpen = true;
    /**
     * The ease curve drives collapsing, and the overshoot curve makes expanding bounce slightly
     * past full size.
     */
    public final PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(0.72f);
    /**
     * Kept so a new padding change can cancel an animation still running.
     */
    public ValueAnimator paddingAnimator;

    /**
     * Collapsed pose at 18% width and 8% height; with the bottom-centre pivot from setPanelOpen,
     * it shrinks toward its lower edge while moving down.
     */
    public final void shrinkPanel(float offset) {
        getBinding().panel.setTranslationY(offset);
        getBinding().panel.setScaleX(0.18f);
        getBinding().panel.setScaleY(0.08f);
    }

    public final void resetPanel() {
        getBinding().panel.setTranslationY(0f);
        getBinding().panel.setScaleX(1f);
        getBinding().panel.setScaleY(1f);
    }

    /**
     * Truncates toward zero; at density 2.75, 18dp gives 49px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
    /**
     * Posting to the UI thread lets background tasks call this.
     */
    public final void showFragment(Fragment fragment) {
        runOnUiThread(new DispatchRunnable(8, this, fragment));
    }

    public EntryBinding binding;

    /**
     * The trailing throw is reached only if throwUninitialized returns.
     */
    public final EntryBinding getBinding() {
        EntryBinding b = binding;
        if (b == null) {
            NodeLinkConverter.throwUninitialized("binding");
            throw null;
        }
        return b;
    }

    // Vertical swipes show or hide the bottom panel while it is allowed and visible.
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Gestures are only observed: every path ends in super.dispatchTouchEvent, so child views
        // still receive all events.
        if (!panelAllowed) return super.dispatchTouchEvent(event);
        if (getBinding().panel.getVisibility() != View.VISIBLE) {
            return super.dispatchTouchEvent(event);
        }
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    lastTouchY = touchStartY;
                    resetSwipeState();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - touchStartX;
                    float dy = event.getY() - lastTouchY;
                    float totalDelta = event.getY() - touchStartY;
                    // Moves count only after total vertical travel reaches 18dp and exceeds
                    // horizontal travel; at density 2, a move of 40px down and 50px across is
                    // treated as horizontal.
                    if (Math.abs(totalDelta) < dpToPx(18) || Math.abs(totalDelta) <= Math.abs(dx)) {
                        if (dy > 0) resetSwipeState();
                        break;
                    }
                    // A single downward step of more than 8dp opens the panel, and the anchor is
                    // moved so later travel is measured from here.
                    if (dy > dpToPx(8)) {
                        setPanelOpen(true, true);
                        resetSwipeState();
                        touchStartY = event.getY();
                    } else if (dy < -dpToPx(4)) {
                        long eventTime = event.getEventTime();
                        if (dy >= 0f) {
                            resetSwipeState();
                        } else {
                            // The first step of an upward run stamps its start time.
                            if (swipeStartTime == 0L) {
                                swipeStartTime = eventTime;
                                accumulatedSwipeDistance = 0f;
                            }
                            accumulatedSwipeDistance += -dy;
                            if (accumulatedSwipeDistance >= dpToPx(65)) {
                                setPanelOpen(false, true);
                                resetSwipeState();
                                touchStartY = event.getY();
                            }
                        }
                    }
                    // Moves that fail the threshold skip this update, so the next step is measured
                    // from the last accepted point.
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Ending the gesture clears both anchors and any partial upward run.
                    touchStartX = touchStartY = lastTouchY = 0f;
                    resetSwipeState();
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return super.dispatchTouchEvent(event);
    }

    public final void setPanelOpen(boolean open, boolean animate) {
        // A non-swipeable panel is always shown open. Only animated calls skip an unchanged state,
        // so non-animated calls can reapply the pose.
        boolean shouldOpen = open || !panelAllowed;
        if (panelOpen == shouldOpen && animate) return;
        
        panelOpen = shouldOpen;
        int panelHeight = getBinding().panel.getHeight();
        // Before the first layout, height is 0, so 80dp stands in.
        if (panelHeight <= 0) panelHeight = dpToPx(80);
        
        // The hidden offset is panel height plus 28dp; a 200px panel at density 2 moves down
        // 256px.
        float hiddenTranslationY = panelHeight + dpToPx(28);
        // Stops any running panel animation so two animations never drive the same properties.
        getBinding().panel.animate().cancel();
        getBinding().panel.setPivotX(getBinding().panel.getWidth() / 2f);
        getBinding().panel.setPivotY(getBinding().panel.getHeight());
        
        if (animate) {
            if (shouldOpen) {
                // Expanding starts from the collapsed pose and animates back to full size.
                shrinkPanel(hiddenTranslationY);
                getBinding().panel.animate().translationY(0f).scaleX(1f).scaleY(1f).setDuration(500L).setInterpolator(overshootInterpolator).withEndAction(new EntryCallback(this, 2)).start();
            } else {
                getBinding().panel.animate().translationY(hiddenTranslationY).scaleX(0.18f).scaleY(0.08f).setDuration(500L).setInterpolator(easeInterpolator).withEndAction(new PanelCollapseAction(this, hiddenTranslationY)).start();
            }
        } else {
            if (shouldOpen) resetPanel();
            else shrinkPanel(hiddenTranslationY);
        }
        // Padding follows every open or close so content is not covered.
        updatePaddingBottom(animate);
    }

    public final void updatePanelForFragment(Fragment fragment) {
         // PolicyFragment hides the panel. Every other fragment shows it open, and only
         // SubscriptionFragment and AppListFragment allow swiping it.
         if ((fragment instanceof PolicyFragment)) {
             panelAllowed = false;
             resetSwipeState();
             getBinding().panel.setVisibility(View.GONE);
             updatePaddingBottom(false);
         } else {
             getBinding().panel.setVisibility(View.VISIBLE);
             panelAllowed = (fragment instanceof SubscriptionFragment || fragment instanceof AppListFragment);
             resetSwipeState();
             setPanelOpen(true, false);
         }
    }

    public final void updatePaddingBottom(boolean animated) {
        int targetPadding = 0;
        int padding = 0;
        // Room is reserved only for a visible, horizontal panel that cannot be swiped away: height
        // plus base padding plus bottom margin. For example, 160 + 16 + 24 = 200. Otherwise the
        // bottom padding is base + 8dp.
        if (!panelAllowed && getBinding().panel.getVisibility() == View.VISIBLE && getBinding().panel.getOrientation() == LinearLayout.HORIZONTAL) {
            padding = basePaddingBottom + marginBottom;
            targetPadding = getBinding().panel.getHeight();
            if (targetPadding <= 0) targetPadding = dpToPx(80);
            targetPadding += padding;
        } else {
            padding = basePaddingBottom;
            targetPadding = dpToPx(8) + padding;
        }
        
        // The immediate path cancels any animator so a stale animation cannot overwrite the value
        // just set.
        if (!animated) {
            if (paddingAnimator != null) {
                paddingAnimator.cancel();
            }
            getBinding().content.setPadding(basePaddingLeft, basePaddingTop, basePaddingRight, targetPadding);
            return;
        }
        
        int currentPadding = getBinding().content.getPaddingBottom();
        // If the bottom padding is already at the target, nothing is animated.
        if (currentPadding == targetPadding) return;
        
        if (paddingAnimator != null) {
            paddingAnimator.cancel();
        }
        
        // Animates from the current to the target bottom padding over 220ms; PaddingUpdateListener
        // receives each frame.
        ValueAnimator animator = ValueAnimator.ofInt(currentPadding, targetPadding);
        animator.setDuration(220L);
        animator.addUpdateListener(new PaddingUpdateListener(this));
        animator.start();
        paddingAnimator = animator;
    }

    public final void showFragmentFromHolder(NullaryFunction holder) {
        try {
          // Any exception from the call or the cast is swallowed, and nothing is shown.
          showFragment((Fragment) holder.call());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Passing null gives the framework no saved state to restore.
            super.onCreate(null);
            // The theme is set before inflation so the views pick it up.
            int themeId = AppConfig.themeResId;
            if (themeId != UNSET) {
                setTheme(themeId);
            }
            
            EntryBinding newBinding = EntryBinding.inflate(getLayoutInflater());
            LinearLayout navImport = newBinding.navImport;
            
            FrameLayout content = newBinding.content;
            // Assigned before the panel callbacks below, which can reach getBinding.
            binding = newBinding;
            setContentView(newBinding.root);
            
            // Read before any padding change so these stay the untouched baseline.
            basePaddingLeft = content.getPaddingLeft();
            basePaddingTop = content.getPaddingTop();
            basePaddingRight = content.getPaddingRight();
            basePaddingBottom = content.getPaddingBottom();

            ViewGroup.LayoutParams layoutParams = newBinding.panel.getLayoutParams();
            
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                marginLeft = params.leftMargin;
                marginRight = params.rightMargin;
                marginBottom = params.bottomMargin;
            }

            // The posted callback runs after the panel is attached, and the layout listener reacts
            // to later size changes.
            getBinding().panel.post(new EntryCallback(this, 0));
            getBinding().panel.addOnLayoutChangeListener(new PanelLayoutListener(this));

            newBinding.navHome.setOnClickListener(new EntryClickListener(this, 0));
            newBinding.navNodes.setOnClickListener(new EntryClickListener(this, 1));
            navImport.setOnClickListener(new EntryClickListener(this, 2));
            // Long presses on the import item are consumed.
            navImport.setOnLongClickListener(new ConsumeLongClickListener());
            newBinding.navPolicy.setOnClickListener(new EntryClickListener(this, 3));

            // Both tasks run off the UI thread; the launch intent goes to the same task type that
            // onNewIntent uses.
            BackgroundExecutor.runInBackground(new EntryCallback(this, 1));
            BackgroundExecutor.runInBackground(new DispatchRunnable(7, getIntent(), this));
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents go through the same background handling as the launch intent.
        BackgroundExecutor.runInBackground(new DispatchRunnable(7, intent, this));
    }
}
