/*
 * A stateful drawable that inflates a list of item children from XML and shows one child at a
 * time, chosen by the current view state. Inflation reads the root attributes into the shared
 * constant state, adds each item's drawable with its state spec, then selects a child for the
 * current state. The constant state keeps one state-spec array per child, at the same index the
 * superclass gives the drawable. On each state change the first matching spec wins, with a
 * wildcard lookup as fallback. mutate() deep-copies those specs once, so a mutated instance stops
 * sharing them with other instances.
 */
package android.support.v7.graphics.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.support.v4.content.res.TypedArrayUtils;
import android.util.AttributeSet;
import android.util.StateSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Drawable object that is able to display different drawables depending on the state of the
 * object.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class d extends b {


    /**
     * Constant state that adds a state-spec array per child, indexed in parallel with the children
     * held by the superclass state.
     */
    static class a extends b.b_2 {
        int[][] L;

        a(final d.a orig, final d owner,
                final Resources res) {
            super(orig, owner, res);

            // A copied state shares orig's outer array by reference until a() clones it. A fresh
            // one sizes the array from c().
            L = orig != null ? orig.L : new int[c()][];
        }

        /**
         * Appends the drawable through the superclass, which returns its index, then stores the
         * spec at that same index.
         */
        int a(final int[] stateSet, final Drawable drawable) {
            final int pos = a(drawable);
            L[pos] = stateSet;
            return pos;
        }

        @Override
        void a() {
            final int[][] stateSets = this.L;
            // Each inner spec is cloned too, so writes through this state cannot reach a state
            // shared with other drawables.
            final int[][] temp = new int[stateSets.length][];
            for (int i = stateSets.length - 1; i >= 0; --i) {
                temp[i] = stateSets[i] != null ? stateSets[i].clone() : null;
            }
            this.L = temp;
        }

        // Index of the first child whose state set matches, or -1.
        int b(final int[] stateSet) {
            final int[][] stateSets = this.L;
            // Bounded by the child count d() rather than L.length, because the array can have
            // spare capacity. Order matters: an earlier item wins over a later one that also
            // matches.
            final int N = d();
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void e(final int oldSize, final int newSize) {
            super.e(oldSize, newSize);
            // Keeps L the same length as the superclass child arrays when they grow. The first
            // oldSize specs are carried over.
            final int[][] newStateSets = new int[newSize][];
            System.arraycopy(L, 0, newStateSets, 0, oldSize);
            L = newStateSets;
        }

        @Override
        @NonNull
        public Drawable newDrawable() {
            return new d(this, null);
        }

        @Override
        @NonNull
        public Drawable newDrawable(final Resources res) {
            return new d(this, res);
        }
    }


    /**
     * Typed reference to the same state the superclass holds. It is set only through a(b.b_2).
     */
    private d.a a_4;
    /**
     * Indicates if the drawable has been explicitly mutated.
     */
    private boolean b;

    /**
     * Constructor used to create new instances.
     */
    d() {
        this(null, null);
    }

    /**
     * Constructor used to dynamically create instances.
     */
    d(@Nullable final d.a state) {
        if (state != null) {
            a(state);
        }
    }

    /**
     * Constructor called by newDrawable()
     */
    d(final d.a orig, final Resources res) {
        // Re-selects the child, since a new instance starts with no child chosen for its current
        // state.
        a(new d.a(orig, this, res));
        onStateChange(getState());
    }

    private void a(final Context context, final Resources r, final XmlPullParser parser,
            final AttributeSet attrs, final Resources.Theme theme) throws IOException, XmlPullParserException {
        final d.a state = this.a_4;

        // The loop stops at END_DOCUMENT or at the end tag of the root element. Only item elements
        // at exactly innerDepth count, so nested tags inside an item are skipped.
        int innerDepth = parser.getDepth() + 1;
        int depth;
        int type;

        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                ((depth = parser.getDepth()) >= innerDepth || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            if (depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

            final TypedArray a = TypedArrayUtils.obtainAttributes(r, theme, attrs,
                    android.support.v7.a.a.j.StateListDrawableItem);

            Drawable dr = null;

            final int drawableRes = a.getResourceId(
                    android.support.v7.a.a.j.StateListDrawableItem_android_drawable, -1);
            // The lookup default is -1, so a missing drawable attribute fails this check and falls
            // through to the inline child case.
            if (drawableRes > 0) {
                dr = android.support.v7.b.a.a.b(context,
                        drawableRes);
            }

            a.recycle();

            // The state spec comes from the same item attributes, skipping id and drawable.
            final int[] states = a(attrs);

            if (dr == null) {
                // Skips text between the item's start tag and its inline child. The next event
                // must be a start tag, otherwise the item has no drawable and parsing fails.
                do {
                    type = parser.next();
                } while (type == XmlPullParser.TEXT);
                if (type != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException(
                            parser.getPositionDescription()
                                    +
                                    ": <item> tag requires a 'drawable' attribute or "
                                    + "child tag defining a drawable"
                    );
                }
                // API 21 added the theme-aware overload.
                if (Build.VERSION.SDK_INT >= 21) {
                    dr = Drawable.createFromXmlInner(r, parser, attrs, theme);
                } else {
                    dr = Drawable.createFromXmlInner(r, parser, attrs);
                }
            }

            // Add the child drawable to the state list.
            state.a(states, dr);
        }
    }

    /**
     * Each attribute defaults to the value already in the state, so absent attributes leave it
     * unchanged.
     */
    private void a(final TypedArray a) {
        // Account for any configuration changes.
        final d.a state = this.a_4;
        if (Build.VERSION.SDK_INT >= 21) {
            state.f |= a.getChangingConfigurations();
        }

        // Extract the theme attributes, if any.
        state.k = a.getBoolean(android.support.v7.a.a.j.StateListDrawable_android_variablePadding,
                state.k);
        state.n = a.getBoolean(android.support.v7.a.a.j.StateListDrawable_android_constantSize,
                state.n);
        state.C = a.getInt(
                android.support.v7.a.a.j.StateListDrawable_android_enterFadeDuration, state.C);
        state.D = a.getInt(
                android.support.v7.a.a.j.StateListDrawable_android_exitFadeDuration, state.D);
        state.z = a.getBoolean(android.support.v7.a.a.j.StateListDrawable_android_dither,
                state.z);
    }

    @Override
    protected void a(@NonNull final b.b_2 state) {
        super.a(state);

        // The superclass keeps any state, but the typed reference is only updated for a state-list
        // state.
        if (state instanceof d.a) {
            this.a_4 = (d.a) state;
        }
    }

    /**
     * Extracts the state specs from the supplied attribute set.
     *
     * @param attrs The current attribute set
     * @return An array of state specs
     */
    int[] a(final AttributeSet attrs) {
        // j counts the kept entries. A true state stores its attribute id and a false one stores
        // the negated id. For example, state_pressed="true" and state_enabled="false" give
        // [pressed, -enabled], trimmed to length 2.
        int j = 0;
        final int numAttrs = attrs.getAttributeCount();
        final int[] states = new int[numAttrs];
        for (int i = 0; i < numAttrs; i++) {
            final int attrResId = attrs.getAttributeNameResource(i);
            if (attrResId != 0 && attrResId != android.R.attr.id &&
                    attrResId != android.R.attr.drawable) {

                // Add the state to the list
                states[j++] = attrs.getAttributeBooleanValue(i, false)
                        ? attrResId : -attrResId;
            }
        }
        return StateSet.trimStateSet(states, j);
    }

    @RequiresApi(21)
    @Override
    public void applyTheme(@NonNull final Resources.Theme t) {
        super.applyTheme(t);
        // A theme can change the children, so the child for the current state is chosen again.
        onStateChange(getState());
    }

    d.a b() {
        return new d.a(a_4, this, null);
    }

    public void b(@NonNull final Context context, @NonNull final Resources r,
            @NonNull final XmlPullParser parser, @NonNull final AttributeSet attrs,
            @Nullable final Resources.Theme theme) throws IOException, XmlPullParserException {
        final TypedArray a = TypedArrayUtils.obtainAttributes(r, theme, attrs,
                android.support.v7.a.a.j.StateListDrawable);

        // Visibility defaults to true when the attribute is absent.
        setVisible(a.getBoolean(android.support.v7.a.a.j.StateListDrawable_android_visible, true), true);

        a(a);
        a(r);
        a.recycle();

        a(context, r, parser, attrs, theme);

        // Selects the initial child only after every item has been added.
        onStateChange(getState());
    }

    @Override
    b.b_2 c() {
        return b();
    }

    @Override
    public boolean isStateful() {
        // Always true, because the shown child depends on state.
        return true;
    }

    @Override
    @NonNull
    public Drawable mutate() {
        // Clones the specs only once, and only when the superclass mutated this instance in place.
        // The flag prevents repeated copying.
        if (!b && super.mutate() == this) {
            a_4.a();
            b = true;
        }
        return this;
    }

    @Override
    protected boolean onStateChange(final int[] stateSet) {
        final boolean changed = super.onStateChange(stateSet);
        int idx = a_4.b(stateSet);
        if (idx < 0) {
            // Falls back to matching against the wildcard set when no spec matches the real state.
            // A -1 from that lookup is still passed on to a(idx).
            idx = a_4.b(StateSet.WILD_CARD);
        }

        // a(idx) is evaluated first so that selection always runs and is not skipped by
        // short-circuiting.
        return a(idx) || changed;
    }
}
