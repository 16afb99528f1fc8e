/*
 * Wraps another Drawable and forwards drawing, sizing, state, tint, hotspot, alpha, filter and
 * level calls to it, so a subclass can override only the behaviour it changes. The wrapper
 * registers itself as the wrapped drawable's callback. Invalidate and schedule requests from the
 * child are then re-issued as the wrapper's own, and reach whatever host holds the wrapper. Calls
 * that differ across API levels (tint, hotspot, auto-mirroring, jumping to the current state) go
 * through DrawableCompat instead of calling the child directly.
 */
package android.support.v7.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.support.v4.graphics.drawable.DrawableCompat;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class c extends Drawable implements Drawable.Callback {

    /**
     * The wrapped drawable. The forwarding methods dereference it without a check, so it must be
     * non-null before any of them runs.
     */
    private Drawable a;

    public c(Drawable wrapped) {
        a(wrapped);
    }

    public Drawable a() {
        return a;
    }

    /**
     * Detaches the old child's callback first, so a replaced drawable no longer routes redraws
     * through this wrapper. A null argument just clears the reference.
     */
    public void a(Drawable wrapped) {
        if (a != null) {
            a.setCallback(null);
        }

        a = wrapped;

        if (wrapped != null) {
            wrapped.setCallback(this);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        a.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return a.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return a.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return a.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return a.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return a.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return a.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return a.getOpacity();
    }

    @Override
    public boolean getPadding(final Rect padding) {
        return a.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return a.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return a.getTransparentRegion();
    }

    /**
     * The child's identity is ignored: any child redraw becomes a redraw of the wrapper, which is
     * what the wrapper's own host listens for.
     */
    @Override
    public void invalidateDrawable(final Drawable who) {
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        // DrawableCompat picks the platform call on API levels that support it and falls back
        // otherwise.
        return DrawableCompat.isAutoMirrored(a);
    }

    @Override
    public boolean isStateful() {
        return a.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(a);
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        // The child is given exactly the wrapper's bounds, so it draws over the same rectangle.
        a.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(final int level) {
        return a.setLevel(level);
    }

    @Override
    public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
        // The child's animation frames are scheduled as the wrapper's own, because only the
        // wrapper's callback is known to the host.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(final int alpha) {
        a.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(final boolean mirrored) {
        DrawableCompat.setAutoMirrored(a, mirrored);
    }

    @Override
    public void setChangingConfigurations(final int configs) {
        a.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        a.setColorFilter(cf);
    }

    @Override
    public void setDither(final boolean dither) {
        a.setDither(dither);
    }

    @Override
    public void setFilterBitmap(final boolean filter) {
        a.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(final float x, final float y) {
        DrawableCompat.setHotspot(a, x, y);
    }

    @Override
    public void setHotspotBounds(final int left, final int top, final int right, final int bottom) {
        DrawableCompat.setHotspotBounds(a, left, top, right, bottom);
    }

    @Override
    public boolean setState(final int[] state) {
        return a.setState(state);
    }

    @Override
    public void setTint(final int tint) {
        DrawableCompat.setTint(a, tint);
    }

    @Override
    public void setTintList(final ColorStateList tint) {
        DrawableCompat.setTintList(a, tint);
    }

    @Override
    public void setTintMode(final PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(a, tintMode);
    }

    @Override
    public boolean setVisible(final boolean visible, final boolean restart) {
        // Because || short-circuits, the child's setVisible runs only when the wrapper's own
        // visibility call returns false.
        return super.setVisible(visible, restart) || a.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(final Drawable who, final Runnable what) {
        unscheduleSelf(what);
    }
}
