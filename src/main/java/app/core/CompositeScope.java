/*
 * Bundles many unrelated helpers behind one type: the int type picks a role, and the three Object
 * slots first, second and third hold that role's state, which each method casts without checking.
 * As a Sentry IScope (type 4) it merges a global scope in first, an isolation scope in second and
 * a current scope in third. Most single-value getters read current, then isolation, then global;
 * collection getters merge all three; most setters go to the scope that resolveScope picks. Other
 * roles, each set up by its own constructor, track hidden RecyclerView children, read styled
 * attributes, keep a fragment store, measure ConstraintLayout widgets, pump a socket through two
 * ring buffers on daemon threads, build and walk Huffman trees, load and cache audio, and assemble
 * HTTP headers. A method called on an instance built for another role typically fails with
 * ClassCastException or NullPointerException.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.fragment.app.FragmentStateManager;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.recyclerview.widget.RecyclerView;

import codec.Codebook;
import common.Utils;
import compat.ContextHelper;
import font.FontResources;
import app.holder.RecordQueue;
import net.FontCallback;
import net.PooledChunk;
import signal.CancelCallback;
import viewcompat.AccessibilityHelper;
import viewcompat.ViewRegistry;

import io.sentry.Attachment;
import io.sentry.Baggage;
import io.sentry.Breadcrumb;
import io.sentry.CombinedContextsView;
import io.sentry.CombinedScopeBase;
import io.sentry.EventProcessor;
import io.sentry.Hint;
import io.sentry.IScope;
import io.sentry.ISentryClient;
import io.sentry.ISpan;
import io.sentry.ITransaction;
import io.sentry.NoOpLogger;
import io.sentry.PropagationContext;
import io.sentry.Scope;
import io.sentry.ScopeType;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.Session;
import io.sentry.SpanId;
import io.sentry.featureflags.IFeatureFlagBuffer;
import io.sentry.o1_2;
import io.sentry.protocol.Contexts;
import io.sentry.protocol.FeatureFlags;
import io.sentry.protocol.Request;
import io.sentry.protocol.SentryId;
import io.sentry.protocol.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import app.render.Archive;
import app.render.AudioDecoder;
import app.render.BitReader;
import app.render.CacheIndex;
import app.render.ConstraintHelper;
import app.render.Game;
import app.render.MathUtil;
import app.render.NodeHashTable2;
import app.render.PackedModel;
import app.render.PacketBuffer;
import app.render.SharedCache;
import app.render.Singleton;
import app.render.SortComparator;
import app.render.SoundEffect;
import app.render.SoundSource;
import app.render.StreamPump;
import app.render.StreamWriter;
import app.render.VorbisDecoder;
import app.render.VorbisFloor;

public final class CompositeScope extends CombinedScopeBase implements CancelCallback, IScope {
    public static CompositeScope sharedInstance;
    public static SharedCache sharedCache;
    // Selects which role this instance plays; the meaning of the three slots depends on it.
    public int type;
    /**
     * The slots are untyped, so nothing stops a method from reading a slot that another role
     * filled with something else; the constructor chosen decides what each slot holds.
     */
    public Object third;
    public Object first;
    public Object second;

    /**
     * Sets only the role; all three slots stay null, so any method that dereferences a slot fails
     * until the slots are assigned directly.
     */
    public CompositeScope(int type, boolean flag) {
        this.type = type;
    }

    /**
     * Java binds ^ tighter than |, so the key is (group << 16) | (file ^ mix), where mix folds
     * bits of group back in; the int result is then widened to long. Example: group 1, file 5
     * gives mix 16, file ^ 16 = 21, and key 65536 | 21 = 65557. The alternate form flips bit 32,
     * so getAudio (alternate) and loadSound (not alternate) get distinct keys for the same group
     * and file while sharing one cache.
     */
    public static long cacheKey(int group, int file, boolean alternate) {
        long key = group << 16 | file ^ (group << 4 & 0xffff | group >> 12);
        return alternate ? key ^ 0x100000000L : key;
    }

    /**
     * Passes 0 as defStyleRes, so only the given defStyleAttr supplies defaults; the result wraps
     * the TypedArray, and recycle() must be called once reading is done.
     */
    public static CompositeScope obtainStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new CompositeScope(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /**
     * Guards code paths that Android only supports below API level 29 by throwing an Error rather
     * than an exception, so ordinary catch (Exception) blocks do not stop it.
     */
    public static void requireBelowApi29() {
        if (Build.VERSION.SDK_INT >= 29) {
            throw new UnsupportedClassVersionError("This function can only be used for API Level < 29.");
        }
    }

    /**
     * Unlike most setters, which write to one resolved scope, the last event id is pushed to all
     * three scopes so each reports the same value.
     */
    @Override
    public void setLastEventId(SentryId id) {
        ((IScope) first).setLastEventId(id);
        ((IScope) second).setLastEventId(id);
        ((IScope) third).setLastEventId(id);
    }

    @Override
    public void setTransaction(ITransaction transaction) {
        // Passing null makes resolveScope fall back to the default scope type from the global
        // scope's options.
        resolveScope(null).setTransaction(transaction);
    }

    /**
     * An empty list, not null, counts as unset here; the first non-empty fingerprint in the order
     * current, isolation, global wins, and global's list is returned even when it is empty.
     */
    @Override
    public List getFingerprint() {
        List currentList = ((IScope) third).getFingerprint();
        if (!currentList.isEmpty()) {
            return currentList;
        }
        List isolationList = ((IScope) second).getFingerprint();
        if (!isolationList.isEmpty()) {
            return isolationList;
        }
        return ((IScope) first).getFingerprint();
    }

    @Override
    public Session getSession() {
        // Null means unset at each level, so a session on the current scope hides any session on
        // isolation or global.
        Session current = ((IScope) third).getSession();
        if (current != null) {
            return current;
        }
        Session isolation = ((IScope) second).getSession();
        if (isolation != null) {
            return isolation;
        }
        return ((IScope) first).getSession();
    }

    @Override
    public Queue getBreadcrumbs() {
        // Breadcrumbs from all three scopes are merged into one list and sorted by their natural
        // order before being copied into a fresh queue, so the caller never gets a scope's own
        // queue.
        ArrayList list = new ArrayList<>();
        list.addAll(((IScope) first).getBreadcrumbs());
        list.addAll(((IScope) second).getBreadcrumbs());
        IScope current = (IScope) third;
        list.addAll(current.getBreadcrumbs());
        Collections.sort(list);
        // The queue is created from the current scope's options and its maximum breadcrumb count,
        // so that setting on the current scope governs the merged result.
        Queue queue = o1_2.a(current.getOptions().getMaxBreadcrumbs());
        queue.addAll(list);
        return queue;
    }

    @Override
    public User getUser() {
        User current = ((IScope) third).getUser();
        if (current != null) {
            return current;
        }
        User isolation = ((IScope) second).getUser();
        if (isolation != null) {
            return isolation;
        }
        return ((IScope) first).getUser();
    }

    @Override
    public SentryLevel getLevel() {
        SentryLevel current = ((IScope) third).getLevel();
        if (current != null) {
            return current;
        }
        SentryLevel isolation = ((IScope) second).getLevel();
        if (isolation != null) {
            return isolation;
        }
        return ((IScope) first).getLevel();
    }

    @Override
    public SentryId getReplayId() {
        SentryId current = ((IScope) third).getReplayId();
        // Replay ids use SentryId.EMPTY_ID rather than null to mean unset, so the comparison is
        // against that sentinel.
        SentryId empty = SentryId.EMPTY_ID;
        if (!empty.equals(current)) {
            return current;
        }
        SentryId isolation = ((IScope) second).getReplayId();
        if (!empty.equals(isolation)) {
            return isolation;
        }
        return ((IScope) first).getReplayId();
    }

    @Override
    public PropagationContext getPropagationContext() {
        // No fallback across scopes: the propagation context comes from whichever scope
        // resolveScope picks for the default type.
        return resolveScope(null).getPropagationContext();
    }

    @Override
    public Request getRequest() {
        Request current = ((IScope) third).getRequest();
        if (current != null) {
            return current;
        }
        Request isolation = ((IScope) second).getRequest();
        if (isolation != null) {
            return isolation;
        }
        return ((IScope) first).getRequest();
    }

    @Override
    public List getEventProcessors() {
        // Derived from getEventProcessorsWithOrder, so it reflects the same sorted merge of all
        // three scopes.
        return Utils.unwrap((CopyOnWriteArrayList) getEventProcessorsWithOrder());
    }

    @Override
    public void setTransaction(String value) {
        resolveScope(null).setTransaction(value);
    }

    @Override
    public String getTransactionName() {
        String current = ((IScope) third).getTransactionName();
        if (current != null) {
            return current;
        }
        String isolation = ((IScope) second).getTransactionName();
        if (isolation != null) {
            return isolation;
        }
        return ((IScope) first).getTransactionName();
    }

    @Override
    public ISentryClient getClient() {
        // A client counts as absent when isNoOp reports it as a no-op, not when it is null; the
        // global scope's client is returned as the last resort whatever it is.
        ISentryClient current = ((IScope) third).getClient();
        if (!isNoOp(current)) {
            return current;
        }
        ISentryClient isolation = ((IScope) second).getClient();
        if (!isNoOp(isolation)) {
            return isolation;
        }
        return ((IScope) first).getClient();
    }

    @Override
    public void setPropagationContext(PropagationContext context) {
        resolveScope(null).setPropagationContext(context);
    }

    @Override
    public Map getTags() {
        // Later putAll calls overwrite earlier ones, so for a shared key current beats isolation
        // beats global. Example: global env=prod, current env=dev gives env=dev. The map is a
        // fresh copy, so editing it does not change any scope, and ConcurrentHashMap throws on a
        // null key or value.
        ConcurrentHashMap map = new ConcurrentHashMap<>();
        map.putAll(((IScope) first).getTags());
        map.putAll(((IScope) second).getTags());
        map.putAll(((IScope) third).getTags());
        return map;
    }

    /**
     * The index counts visible children only and is translated to a raw position by getOffset;
     * when getOffset returns -1, ViewGroup.getChildAt gives null.
     */
    public View getChildAt(int index) {
        int offset = getOffset(index);
        return ((ChildCallback) first).recyclerView.getChildAt(offset);
    }

    /**
     * Hidden children stay attached to the RecyclerView, so they are subtracted using the hidden
     * list kept in third.
     */
    public int getChildCount() {
        return ((ChildCallback) first).recyclerView.getChildCount() - ((ArrayList) third).size();
    }

    /**
     * Resolving through the resource id lets ContextHelper produce the list for the context; the
     * TypedArray's own value is used when the attribute is missing, is not a resource reference
     * (id 0), or the helper returns null.
     */
    public ColorStateList getColorStateList(int index) {
        TypedArray array = (TypedArray) second;
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = ContextHelper.getColorStateList((Context) first, resourceId);
                if (list != null) {
                    return list;
                }
            }
        }
        return array.getColorStateList(index);
    }

    /**
     * Same lookup order as getColorStateList, but a non-zero resource id always goes through
     * Utils.getDrawable with no second fallback.
     */
    public Drawable getDrawable(int index) {
        TypedArray array = (TypedArray) second;
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                return Utils.getDrawable((Context) first, resourceId);
            }
        }
        return array.getDrawable(index);
    }

    /**
     * Returns null instead of falling back to the TypedArray when the attribute is absent or holds
     * no resource reference.
     */
    public Drawable getDrawableIfKnown(int index) {
        if (((TypedArray) second).hasValue(index)) {
            int resourceId = ((TypedArray) second).getResourceId(index, 0);
            if (resourceId != 0) {
                PooledChunk pooledChunk = PooledChunk.get();
                Context context = (Context) first;
                Drawable drawable;
                // The lookup runs while holding the PooledChunk instance's monitor, so concurrent
                // callers are serialized on the same shared resource manager.
                synchronized (pooledChunk) {
                    drawable = pooledChunk.resourceManager.getDrawable(context, resourceId, true);
                }
                return drawable;
            }
        }
        return null;
    }

    /**
     * Returns null when the attribute has no resource id or the context is restricted; otherwise
     * FontResources.loadFont does the work and may report through callback.
     */
    public Typeface getFont(int index, int style, FontCallback callback) {
        int resourceId = ((TypedArray) second).getResourceId(index, 0);
        if (resourceId != 0) {
            // The TypedValue is created on first use and kept in third, so later calls on the same
            // instance reuse it.
            if ((TypedValue) third == null) {
                third = new TypedValue();
            }
            Context context = (Context) first;
            TypedValue value = (TypedValue) third;
            ThreadLocal cache = FontResources.cache;
            if (!context.isRestricted()) {
                return FontResources.loadFont(context, resourceId, value, style, callback, true, false);
            }
        }
        return null;
    }

    public List getFragments() {
        // Returns the shared immutable empty list when nothing is added; otherwise a copy is made
        // under the list's lock, so callers can iterate while fragments are added.
        if (((ArrayList) third).isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        synchronized ((ArrayList) third) {
            return new ArrayList<>((ArrayList) third);
        }
    }

    /**
     * Converts an index among visible children into a raw child position, using the bucket of
     * hidden-child bits in second.
     */
    public int getOffset(int index) {
        ChildBucket bucket = (ChildBucket) second;
        if (index < 0) {
            return -1;
        }
        int childCount = ((ChildCallback) first).recyclerView.getChildCount();
        int diff;
        for (int offset = index; offset < childCount; offset += diff) {
            // countOnesBefore(offset) is the number of hidden children before offset, so offset
            // minus it is the number of visible ones; diff is how many more visible children must
            // be passed, and the loop jumps ahead by that much. Example: children V,H,V,V with bit
            // 1 set and index 2: offset 2 has 1 visible before it, so diff 1; offset 3 has 2, diff
            // 0, and 3 is returned.
            diff = index - (offset - bucket.countOnesBefore(offset));
            if (diff == 0) {
                // skip hidden children
                for (; bucket.get(offset); offset++) {}
                return offset;
            }
        }
        // Reached when index is at or past the number of visible children.
        return -1;
    }

    /**
     * An explicit type wins, and COMBINED returns this merged view. A null type, or one not
     * handled above, falls back to the global options' default scope type, and any default other
     * than CURRENT, ISOLATION or GLOBAL (COMBINED included) resolves to the current scope.
     */
    public IScope resolveScope(ScopeType scopeType) {
        IScope isolation = (IScope) second;
        IScope current = (IScope) third;
        IScope global = (IScope) first;
        if (scopeType != null) {
            switch (scopeType) {
                case CURRENT:
                    return current;
                case ISOLATION:
                    return isolation;
                case GLOBAL:
                    return global;
                case COMBINED:
                    return this;
                default:
                    break;
            }
        }
        switch (global.getOptions().getDefaultScopeType()) {
            case CURRENT:
                return current;
            case ISOLATION:
                return isolation;
            case GLOBAL:
                return global;
            default:
                return current;
        }
    }

    public void addFragment(Fragment fragment) {
        // Adding the same fragment twice is an error; the check uses equals through contains and
        // runs before the lock is taken.
        if (((ArrayList) third).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized ((ArrayList) third) {
            ((ArrayList) third).add(fragment);
        }
        // The fragment is marked added only after it is in the list.
        fragment.mAdded = true;
    }

    public View getUnfilteredChildAt(int index) {
        return ((ChildCallback) first).recyclerView.getChildAt(index);
    }

    public void addView(View view, int index, boolean hidden) {
        ViewGroup parent = ((ChildCallback) first).recyclerView;
        int offset;
        // A negative index appends after every raw child, hidden ones included.
        if (index < 0) {
            offset = parent.getChildCount();
        } else {
            offset = getOffset(index);
        }
        ((ChildBucket) second).insert(offset, hidden);
        if (hidden) {
            hideViewInternal(view);
        }
        parent.addView(view, offset);
        RecyclerView.getChildViewHolderInt(view);
    }

    public int getUnfilteredChildCount() {
        return ((ChildCallback) first).recyclerView.getChildCount();
    }

    @Override
    public void setScreen(String value) {
        resolveScope(null).setScreen(value);
    }

    /**
     * Records the view in the hidden list and takes its item out of accessibility reporting while
     * saving the previous importance for unhideViewInternal.
     */
    public void hideViewInternal(View view) {
        ((ArrayList) third).add(view);
        ChildCallback callback = (ChildCallback) first;
        ItemHolder holder = RecyclerView.getChildViewHolderInt(view);
        if (holder != null) {
            View itemView = holder.itemView;
            RecyclerView recyclerView = callback.recyclerView;
            int pendingState = holder.pendingAccessibilityState;
            // A pending state of -1 means no change is queued, so the view's current importance is
            // saved; otherwise the queued value is the one to restore.
            if (pendingState != -1) {
                holder.wasImportantBeforeHidden = pendingState;
            } else {
                WeakHashMap animators = ViewRegistry.animatorMap;
                holder.wasImportantBeforeHidden = AccessibilityHelper.getImportantForAccessibility(itemView);
            }
            // While the RecyclerView computes layout, the change to 4
            // (IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) is queued on the holder and
            // applied later instead of being set immediately.
            if (recyclerView.isComputingLayout()) {
                holder.pendingAccessibilityState = 4;
                recyclerView.mPendingAccessibilityImportanceChange.add(holder);
                return;
            }
            WeakHashMap animators = ViewRegistry.animatorMap;
            AccessibilityHelper.setImportantForAccessibility(itemView, 4);
        }
    }

    @Override
    public void clear() {
        // Clears only the resolved scope, not all three.
        resolveScope(null).clear();
    }

    @Override
    public IScope clone() {
        switch (type) {
            case 4:
                // The merged clone gets fresh copies of the isolation and current scopes but
                // shares the same global scope object with the original.
                return new CompositeScope((IScope) first, ((IScope) second).clone(), ((IScope) third).clone(), 4);
            default:
                try {
                    // Other roles use a shallow Object.clone, so the copy shares the slot objects
                    // with the original; a CloneNotSupportedException is rethrown as
                    // IllegalStateException.
                    return (IScope) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
        }
    }

    public void attachViewToParent(View view, int index, ViewGroup.LayoutParams params, boolean hidden) {
        RecyclerView recyclerView = ((ChildCallback) first).recyclerView;
        int offset;
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = getOffset(index);
        }
        ((ChildBucket) second).insert(offset, hidden);
        if (hidden) {
            hideViewInternal(view);
        }
        ItemHolder holder = RecyclerView.getChildViewHolderInt(view);
        if (holder != null) {
            // Reattaching is allowed only for a child that was temporarily detached or is ignored;
            // anything else throws with the RecyclerView's label for context.
            if (!holder.isTmpDetached() && !holder.shouldIgnore()) {
                throw new IllegalArgumentException("Called attach on a child which is not detached: " + holder + recyclerView.exceptionLabel());
            }
            // Clears the 0x100 flag, which is the same bit (256) detachViewFromParent sets, so
            // attach and detach must be paired.
            holder.flags &= ~0x100;
        }
        RecyclerView.b(recyclerView, view, offset, params);
    }

    public void makeActive(FragmentStateManager manager) {
        Fragment fragment = manager.mFragment;
        String who = fragment.mWho;
        HashMap active = (HashMap) first;
        // Keyed by the fragment's mWho; an existing non-null entry leaves the map unchanged, while
        // a null entry left by makeInactive counts as absent and is replaced.
        if (active.get(who) != null) {
            return;
        }
        active.put(fragment.mWho, manager);
        // Logs at level 2, which is Android's VERBOSE priority.
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }

    public void detachViewFromParent(int index) {
        // The visible index is converted first, and the bucket bit at that raw position is removed
        // before the view is detached so both stay aligned.
        int offset = getOffset(index);
        ((ChildBucket) second).remove(offset);
        RecyclerView recyclerView = ((ChildCallback) first).recyclerView;
        View childAt = recyclerView.getChildAt(offset);
        if (childAt != null) {
            ItemHolder holder = RecyclerView.getChildViewHolderInt(childAt);
            if (holder != null) {
                // Detaching a child already marked temporarily detached throws unless the holder
                // is ignored.
                if (holder.isTmpDetached() && !holder.shouldIgnore()) {
                    throw new IllegalArgumentException("called detach on an already detached child " + holder + recyclerView.exceptionLabel());
                }
                holder.addFlags(256);
            }
        }
        RecyclerView.c(recyclerView, offset);
    }

    public void makeInactive(FragmentStateManager manager) {
        Fragment fragment = manager.mFragment;
        // Retained fragments are also dropped from the FragmentManagerViewModel in second, so that
        // slot must be set before a retained fragment is made inactive.
        if (fragment.mRetainInstance) {
            ((FragmentManagerViewModel) second).removeRetainedFragment(fragment);
        }
        // The key is overwritten with null instead of being removed; findActiveFragment then
        // returns null for it, the listing methods skip it, and makeActive can reuse it. The
        // message is logged only when an active entry was actually replaced.
        if ((FragmentStateManager) ((HashMap) first).put(fragment.mWho, null) != null && FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }

    @Override
    public void clearBreadcrumbs() {
        resolveScope(null).clearBreadcrumbs();
    }

    public boolean measure(ConstraintHelper constraintHelper, ConstraintWidget widget, boolean useCurrent) {
        // One Measure object from first is reused for every call, so calls on the same instance
        // must not overlap.
        BasicMeasure.Measure measurement = (BasicMeasure.Measure) first;
        DimensionBehaviour[] behaviors = widget.mListDimensionBehaviors;
        int[] matchDefaults = widget.mResolvedMatchConstraintDefault;
        measurement.horizontalBehavior = behaviors[0];
        boolean baselineFlag = true;
        measurement.verticalBehavior = behaviors[1];
        measurement.horizontalDimension = widget.getWidth();
        measurement.verticalDimension = widget.getHeight();
        measurement.measuredNeedsSolverPass = false;
        // useCurrent asks the measurer to try the widget's present size; otherwise the widget
        // measures to its own dimensions.
        measurement.measureStrategy = useCurrent ? BasicMeasure.Measure.TRY_GIVEN_DIMENSIONS : BasicMeasure.Measure.SELF_DIMENSIONS;
        int horizontalMatch = measurement.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT ? 1 : 0;
        int verticalMatch = measurement.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT ? 1 : 0;
        // A ratio only matters on an axis set to MATCH_CONSTRAINT with a positive dimension ratio.
        int horizontalRatio = horizontalMatch != 0 && widget.mDimensionRatio > 0.0F ? 1 : 0;
        int verticalRatio = verticalMatch != 0 && widget.mDimensionRatio > 0.0F ? 1 : 0;
        // With a ratio and resolved default 4, that axis is reported as FIXED so the child is
        // measured at the width or height already set. Example: horizontal MATCH_CONSTRAINT, ratio
        // 1.5 and matchDefaults[0] == 4 make the horizontal behaviour FIXED.
        if (horizontalRatio != 0 && matchDefaults[0] == 4) {
            measurement.horizontalBehavior = DimensionBehaviour.FIXED;
        }
        if (verticalRatio != 0 && matchDefaults[1] == 4) {
            measurement.verticalBehavior = DimensionBehaviour.FIXED;
        }
        constraintHelper.measureChild(widget, measurement);
        widget.setWidth(measurement.measuredWidth);
        widget.setHeight(measurement.measuredHeight);
        widget.setHasBaseline(measurement.measuredHasBaseline);
        widget.setBaselineDistance(measurement.measuredBaseline);
        // The earlier call is overridden by this one: the widget ends up with a baseline only when
        // the measured baseline is greater than 0.
        widget.setHasBaseline(measurement.measuredBaseline <= 0 ? false : baselineFlag);
        // The strategy is reset so the next measure uses the widget's own dimensions unless the caller asks again.
        measurement.measureStrategy = BasicMeasure.Measure.SELF_DIMENSIONS;
        // Tells the caller whether the measurer asked for another solver pass.
        return measurement.measuredNeedsSolverPass;
    }

    @Override
    public void finalize() throws Throwable {
        switch (type) {
            case 13:
                // A socket instance (type 13) shuts down its threads and socket when collected, in
                // case close was never called.
                close();
                return;
            default:
                super.finalize();
                return;
        }
    }

    @Override
    public void setUser(User value) {
        resolveScope(null).setUser(value);
    }

    public boolean hasAvailable(int count) throws IOException {
        StreamPump streamPump = (StreamPump) second;
        // Asking for zero bytes succeeds at once without touching the lock.
        if (count == 0) {
            return true;
        }
        // The ring buffer is empty when readPos equals writePos, so it holds at most capacity - 1
        // bytes and a request of capacity or more could never be met.
        if (count <= 0 || count >= streamPump.capacity) {
            throw new IOException();
        }
        synchronized (streamPump) {
            int readPos = streamPump.readPos;
            int writePos = streamPump.writePos;
            // Bytes buffered, with wrap-around. Example: capacity 40001, readPos 39990, writePos
            // 10 gives 10 + (40001 - 39990) = 21.
            if ((readPos <= writePos ? writePos - readPos : writePos + (streamPump.capacity - readPos)) >= count) {
                return true;
            }
            // A stored reader error is rethrown only when not enough bytes are buffered, so data
            // that arrived before the failure can still be consumed.
            if (streamPump.ioException != null) {
                throw new IOException(streamPump.ioException.toString());
            }
            // Wakes the pump thread and returns false instead of waiting, so callers poll.
            streamPump.notifyAll();
        }
        return false;
    }

    @Override
    public Map getExtras() {
        ConcurrentHashMap map = new ConcurrentHashMap<>();
        map.putAll(((IScope) first).getExtras());
        map.putAll(((IScope) second).getExtras());
        map.putAll(((IScope) third).getExtras());
        return map;
    }

    @Override
    public ITransaction getTransaction() {
        ITransaction current = ((IScope) third).getTransaction();
        if (current != null) {
            return current;
        }
        ITransaction isolation = ((IScope) second).getTransaction();
        if (isolation != null) {
            return isolation;
        }
        return ((IScope) first).getTransaction();
    }

    public int read() throws IOException {
        StreamPump streamPump = (StreamPump) second;
        synchronized (streamPump) {
            int writePos = streamPump.writePos;
            int readPos = streamPump.readPos;
            if (writePos != readPos) {
                // Masking with 0xff returns the byte as 0 to 255, keeping -1 free to mean no data.
                int value = streamPump.buffer[readPos] & 0xff;
                readPos++;
                // The modulo wraps the read position back to 0 at the end of the buffer.
                streamPump.readPos = readPos % streamPump.capacity;
                streamPump.notifyAll();
                return value;
            }
            // An empty buffer with no stored error returns -1 without waiting; with an error it
            // throws.
            if (streamPump.ioException != null) {
                throw new IOException(streamPump.ioException.toString());
            }
        }
        return -1;
    }

    @Override
    public void setSpanContext(Throwable throwable, ISpan span, String name) {
        ((IScope) first).setSpanContext(throwable, span, name);
    }

    public int read(byte[] dest, int offset, int length) throws IOException {
        StreamPump streamPump = (StreamPump) second;
        // Rejects negative arguments or a range past the end of dest before locking.
        if (length < 0 || offset < 0 || offset + length > dest.length) {
            throw new IOException();
        }
        synchronized (streamPump) {
            int readPos = streamPump.readPos;
            int writePos = streamPump.writePos;
            int available;
            if (readPos <= writePos) {
                available = writePos - readPos;
            } else {
                available = writePos + (streamPump.capacity - readPos);
            }
            // Never waits for more data: the request is cut to what is buffered, so the result may
            // be smaller than asked, including 0.
            if (length > available) {
                length = available;
            }
            // The stored error surfaces only when nothing can be returned, so buffered bytes drain
            // first.
            if (length == 0 && streamPump.ioException != null) {
                throw new IOException(streamPump.ioException.toString());
            }
            int end = readPos + length;
            int capacity = streamPump.capacity;
            // Copies in one piece when the data does not cross the buffer end; otherwise the tail
            // of the buffer comes first, then its start. Example: capacity 40001, readPos 40000,
            // length 3 copies 1 byte, then 2 from index 0, and readPos becomes 2.
            if (end <= capacity) {
                System.arraycopy(streamPump.buffer, readPos, dest, offset, length);
            } else {
                int firstPart = capacity - readPos;
                System.arraycopy(streamPump.buffer, readPos, dest, offset, firstPart);
                System.arraycopy(streamPump.buffer, 0, dest, offset + firstPart, length - firstPart);
            }
            streamPump.readPos = (streamPump.readPos + length) % streamPump.capacity;
            streamPump.notifyAll();
        }
        return length;
    }

    @Override
    public void addBreadcrumb(Breadcrumb breadcrumb, Hint hint) {
        resolveScope(null).addBreadcrumb(breadcrumb, hint);
    }

    /**
     * Appends data[0..length) to the writer's ring buffer in third for its thread to send; it
     * never waits for room.
     */
    public void write(int length, byte[] data) throws IOException {
        StreamWriter streamWriter = (StreamWriter) third;
        if (length < 0 || length > data.length) {
            throw new IOException();
        }
        synchronized (streamWriter) {
            // An error stored by the writer thread fails every later write.
            if (streamWriter.error != null) {
                throw new IOException(streamWriter.error.toString());
            }
            int readPos = streamWriter.readPos;
            int writePos = streamWriter.writePos;
            // Free space keeps one slot empty so a full buffer is not mistaken for an empty one.
            // Example: capacity 5001 with readPos = writePos = 0 leaves 5000 bytes free; a longer
            // write throws instead of waiting.
            if ((readPos <= writePos ? streamWriter.capacity - writePos + readPos - 1 : readPos - writePos - 1) < length) {
                throw new IOException("");
            }
            int capacity = streamWriter.capacity;
            // Same split copy as read: up to the buffer end, then the rest from index 0.
            if (writePos + length <= capacity) {
                System.arraycopy(data, 0, streamWriter.buffer, writePos, length);
            } else {
                int firstPart = capacity - writePos;
                System.arraycopy(data, 0, streamWriter.buffer, writePos, firstPart);
                System.arraycopy(data, firstPart, streamWriter.buffer, 0, length - firstPart);
            }
            streamWriter.writePos = (streamWriter.writePos + length) % streamWriter.capacity;
            streamWriter.notifyAll();
        }
    }

    @Override
    public ISpan getSpan() {
        // Same current, isolation, global precedence as the other getters.
        ISpan current = ((IScope) third).getSpan();
        if (current != null) {
            return current;
        }
        ISpan isolation = ((IScope) second).getSpan();
        if (isolation != null) {
            return isolation;
        }
        return ((IScope) first).getSpan();
    }

    public void close() {
        // Shutdown order: the writer thread is told to stop and joined first, then the socket is
        // closed, then the reader side is failed and its thread joined.
        StreamWriter streamWriter = (StreamWriter) third;
        synchronized (streamWriter) {
            streamWriter.closing = true;
            streamWriter.notifyAll();
        }
        try {
            streamWriter.thread.join();
        } catch (InterruptedException ignored) {}
        // Closing the socket makes a read blocked in the pump thread end with an exception, which
        // lets that thread finish; close errors are ignored.
        try {
            ((Socket) first).close();
        } catch (IOException ignored) {}
        StreamPump streamPump = (StreamPump) second;
        synchronized (streamPump) {
            // Any earlier error is kept; otherwise a fresh IOException is stored so later reads
            // and available calls throw instead of returning -1 or 0.
            if (streamPump.ioException == null) {
                streamPump.ioException = new IOException("");
            }
            streamPump.notifyAll();
        }
        try {
            streamPump.thread.join();
        } catch (InterruptedException ignored) {}
    }

    public Fragment findActiveFragment(String who) {
        // Returns null both for an unknown id and for an entry left null by makeInactive.
        FragmentStateManager manager = (FragmentStateManager) ((HashMap) first).get(who);
        if (manager != null) {
            return manager.mFragment;
        }
        return null;
    }

    /**
     * Reports buffered bytes without waiting; the stored error is thrown only when nothing is
     * buffered.
     */
    public int available() throws IOException {
        StreamPump streamPump = (StreamPump) second;
        int available;
        synchronized (streamPump) {
            int readPos = streamPump.readPos;
            int writePos = streamPump.writePos;
            if (readPos <= writePos) {
                available = writePos - readPos;
            } else {
                available = writePos + (streamPump.capacity - readPos);
            }
            if (available <= 0 && streamPump.ioException != null) {
                throw new IOException(streamPump.ioException.toString());
            }
            streamPump.notifyAll();
        }
        return available;
    }

    /**
     * Searches each active fragment and then, recursively, its child fragment manager's store; the
     * first match in HashMap iteration order is returned, and null entries are skipped.
     */
    public Fragment findFragmentByWho(String who) {
        for (FragmentStateManager manager : (Collection<FragmentStateManager>) ((HashMap) first).values()) {
            if (manager != null) {
                Fragment fragment = manager.mFragment;
                if (!who.equals(fragment.mWho)) {
                    fragment = fragment.mChildFragmentManager.mFragmentStore.findFragmentByWho(who);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public AudioDecoder getAudio(int group, int file) {
        // The alternate key keeps these decoders apart from loadSound's entries in the same cache
        // held in first.
        long key = cacheKey(group, file, true);
        NodeHashTable2 cache = (NodeHashTable2) first;
        AudioDecoder cached = (AudioDecoder) cache.find(key);
        if (cached != null) {
            return cached;
        }
        Archive archive = (Archive) third;
        PackedModel model;
        load: {
            // The shared setup is parsed once per process into static fields on Game and
            // PackedModel, and the flag is set only after every table is built.
            if (!PackedModel.initialized) {
                // shared Vorbis setup data lives in file 0 of group 0
                byte[] setup = archive.getFile(0, 0);
                // Without setup data, the requested file's readiness is checked and an empty,
                // uncached AudioDecoder is returned, so a later call tries again.
                if (setup == null) {
                    archive.isFileReady(group, file);
                    model = null;
                    break load;
                }
                BitReader reader = PackedModel.sharedReader;
                reader.data = setup;
                reader.bytePos = 0;
                reader.bitPos = 0;
                // Each block size is 1 shifted by a 4-bit value. Example: a value of 8 gives 256.
                Game.blockSize0 = 1 << reader.readBits(4);
                Game.blockSize1 = 1 << reader.readBits(4);
                for (int block = 0; block < 2; block++) {
                    int size;
                    if (block != 0) {
                        size = Game.blockSize1;
                    } else {
                        size = Game.blockSize0;
                    }
                    // Per block size n, trigA and trigB get n/2 floats and trigC n/4 as
                    // interleaved cosine and negated sine pairs, and bitReverse gets n/8 entries.
                    // Example: n = 256 gives 128, 128, 64 and 32.
                    int half = size >> 1;
                    int quarter = size >> 2;
                    int eighth = size >> 3;
                    float[] trigA = new float[half];
                    for (int k = 0; k < quarter; k++) {
                        int index = k * 2;
                        double angle = k * 4 * 3.141592653589793 / size;
                        trigA[index] = (float) Math.cos(angle);
                        trigA[index + 1] = -(float) Math.sin(angle);
                    }
                    float[] trigB = new float[half];
                    for (int k = 0; k < quarter; k++) {
                        int index = k * 2;
                        int next = index + 1;
                        double angle = next * 3.141592653589793 / (size * 2);
                        trigB[index] = (float) Math.cos(angle);
                        trigB[next] = (float) Math.sin(angle);
                    }
                    float[] trigC = new float[quarter];
                    for (int k = 0; k < eighth; k++) {
                        int index = k * 2;
                        double angle = (k * 4 + 2) * 3.141592653589793 / size;
                        trigC[index] = (float) Math.cos(angle);
                        trigC[index + 1] = -(float) Math.sin(angle);
                    }
                    int[] bitReverse = new int[eighth];
                    // Each index k has its low bits reversed, with the width from
                    // MathUtil.floorLog2(eighth - 1).
                    int bits = MathUtil.floorLog2(eighth - 1);
                    for (int k = 0; k < eighth; k++) {
                        int remaining = k;
                        int reversed = 0;
                        for (int b = bits; b > 0; b--) {
                            reversed = reversed << 1 | remaining & 1;
                            remaining >>>= 1;
                        }
                        bitReverse[k] = reversed;
                    }
                    // Block 0 tables go to the ...0 fields and block 1 tables to the ...1 fields.
                    if (block != 0) {
                        Game.trigA1 = trigA;
                        Game.trigB1 = trigB;
                        Game.trigC1 = trigC;
                        Game.bitReverse1 = bitReverse;
                    } else {
                        Game.trigA0 = trigA;
                        Game.trigB0 = trigB;
                        Game.trigC0 = trigC;
                        Game.bitReverse0 = bitReverse;
                    }
                }
                // The counts are stored minus one, so codebooks range from 1 to 256 and the 6-bit
                // counts from 1 to 64; the fields must be read in exactly this order because the
                // reader advances through one bit stream.
                int codebookCount = reader.readBits(8) + 1;
                Game.codebooks = new Codebook[codebookCount];
                for (int k = 0; k < codebookCount; k++) {
                    Game.codebooks[k] = new Codebook(reader);
                }
                int transformCount = reader.readBits(6) + 1;
                // Transform entries are read only to advance past their 16 bits each.
                for (int k = 0; k < transformCount; k++) {
                    reader.readBits(16);
                }
                int floorCount = reader.readBits(6) + 1;
                Game.floors = new VorbisFloor[floorCount];
                for (int k = 0; k < floorCount; k++) {
                    Game.floors[k] = new VorbisFloor(reader);
                }
                int residueCount = reader.readBits(6) + 1;
                Game.residues = new ConstraintHelper[residueCount];
                for (int k = 0; k < residueCount; k++) {
                    Game.residues[k] = new ConstraintHelper(reader);
                }
                int mappingCount = reader.readBits(6) + 1;
                Game.mappings = new CacheIndex[mappingCount];
                for (int k = 0; k < mappingCount; k++) {
                    Game.mappings[k] = new CacheIndex(reader);
                }
                int modeCount = reader.readBits(6) + 1;
                Game.modeBlockFlags = new boolean[modeCount];
                Game.modeMappings = new int[modeCount];
                for (int k = 0; k < modeCount; k++) {
                    // Each mode stores a block flag and a mapping number; the two 16-bit fields
                    // between them are skipped.
                    Game.modeBlockFlags[k] = reader.readBit() != 0;
                    reader.readBits(16);
                    reader.readBits(16);
                    Game.modeMappings[k] = reader.readBits(8);
                }
                PackedModel.initialized = true;
            }
            byte[] data = archive.getFile(group, file);
            if (data != null) {
                model = new PackedModel();
                PacketBuffer buffer = new PacketBuffer(data);
                // The file header is five ints read in order; the fourth doubles as a flag.
                model.indexStart = buffer.readInt();
                model.faceCount = buffer.readInt();
                model.sizeX = buffer.readInt();
                int loopEnd = buffer.readInt();
                model.sizeZ = loopEnd;
                // A negative fourth int marks the model dirty and stores its complement. Example:
                // -5 becomes 4.
                if (loopEnd < 0) {
                    model.sizeZ = ~loopEnd;
                    model.isDirty = true;
                }
                int packetCount = buffer.readInt();
                model.tileData = new byte[packetCount][];
                for (int k = 0; k < packetCount; k++) {
                    int length = 0;
                    int chunk;
                    // Packet lengths are runs of bytes that are summed while each byte is 255.
                    // Example: 255, 255, 10 gives 520; 255, 0 gives 255.
                    do {
                        chunk = buffer.readUnsignedByte();
                        length += chunk;
                    } while (chunk >= 255);
                    byte[] packet = new byte[length];
                    buffer.readBytes(length, packet);
                    model.tileData[k] = packet;
                }
            } else {
                model = null;
            }
        }
        // A missing file yields an empty AudioDecoder that is not cached.
        if (model == null) {
            return new AudioDecoder();
        }
        AudioDecoder decoder = new AudioDecoder(0);
        // The decoder's state is a type 11 instance holding the model and a lock that loadSound
        // takes before decoding.
        decoder.state = new CompositeScope(model, null);
        cache.put(decoder, key);
        return decoder;
    }

    public ArrayList getActiveFragmentStateManagers() {
        ArrayList list = new ArrayList<>();
        // Snapshot of the non-null managers; entries nulled by makeInactive are left out.
        for (FragmentStateManager manager : (Collection<FragmentStateManager>) ((HashMap) first).values()) {
            if (manager != null) {
                list.add(manager);
            }
        }
        return list;
    }

    @Override
    public Session endSession() {
        // Ends the session on the resolved scope only.
        return resolveScope(null).endSession();
    }

    public SoundSource loadSound(int group, int file) {
        // The non-alternate key shares the cache in first with getAudio without colliding with its
        // entries; this method reads its archive from second, while getAudio uses third.
        long key = cacheKey(group, file, false);
        NodeHashTable2 cache = (NodeHashTable2) first;
        AudioDecoder cached = (AudioDecoder) cache.find(key);
        if (cached != null) {
            CompositeScope state = cached.state;
            if (state != null) {
                // Decoding a cached entry runs under that entry's lock, so threads sharing one
                // entry decode it one at a time; a cached entry with no state yields null.
                ReentrantLock lock = (ReentrantLock) state.third;
                lock.lock();
                try {
                    return cached.decodeAudio();
                } finally {
                    lock.unlock();
                }
            }
            return null;
        }
        SoundEffect effect = SoundEffect.decode((Archive) second, group, file);
        if (effect == null) {
            return null;
        }
        SoundSource sound;
        // A mixState of 0 renders the effect directly; any other value decodes the Vorbis data in
        // the effect's buffer.
        if (effect.mixState == 0) {
            sound = effect.render(false);
        } else {
            sound = ((VorbisDecoder) effect.buffer).decode();
        }
        // The rendered sound is cached under the key before being returned, so later calls hit the
        // cache.
        cache.put(new AudioDecoder(sound), key);
        return sound;
    }

    @Override
    public void onCancel() {
        View view = (View) first;
        // The animation is cleared and the container's pending transition for this view is ended
        // before the final call.
        view.clearAnimation();
        ((ViewGroup) second).endViewTransition(view);
        ((androidx.fragment.app.e_2) third).d();
    }

    // Huffman decoding: walks the tree bit by bit, most significant bit first.
    public int decode(int offset, int length, byte[] input, byte[] output) {
        int[] tree = (int[]) third;
        // A zero length returns 0 without reading input.
        if (length == 0) {
            return 0;
        }
        int position = offset;
        int node = 0;
        int count = 0;
        while (true) {
            byte bits = input[position];
            // The sign bit of the signed byte is its top bit 0x80. A 1 bit jumps to the index
            // stored at tree[node]; a 0 bit moves to node + 1.
            if (bits < 0) {
                node = tree[node];
            } else {
                node++;
            }
            int entry7 = tree[node];
            // A negative entry is a leaf holding the complement of its symbol, so ~entry gives the
            // byte. Example: -1 yields 0 and -66 yields 65; decoding then restarts at the root.
            if (entry7 < 0) {
                int written = count + 1;
                output[count] = (byte) ~entry7;
                // Stops as soon as length symbols are written, leaving the rest of that byte
                // unread.
                if (written >= length) {
                    break;
                }
                count = written;
                node = 0;
            }
            if ((bits & 0x40) != 0) {
                node = tree[node];
            } else {
                node++;
            }
            int entry6 = tree[node];
            if (entry6 < 0) {
                int written = count + 1;
                output[count] = (byte) ~entry6;
                if (written >= length) {
                    break;
                }
                count = written;
                node = 0;
            }
            if ((bits & 0x20) != 0) {
                node = tree[node];
            } else {
                node++;
            }
            int entry5 = tree[node];
            if (entry5 < 0) {
                int written = count + 1;
                output[count] = (byte) ~entry5;
                if (written >= length) {
                    break;
                }
                count = written;
                node = 0;
            }
            if ((bits & 0x10) != 0) {
                node = tree[node];
            } else {
                node++;
            }
            int entry4 = tree[node];
            if (entry4 < 0) {
                int written = count + 1;
                output[count] = (byte) ~entry4;
                if (written >= length) {
                    break;
                }
                count = written;
                node = 0;
            }
            if ((bits & 8) != 0) {
                node = tree[node];
            } else {
                node++;
            }
            int entry3 = tree[node];
            if (entry3 < 0) {
                int written = count + 1;
                output[count] = (byte) ~entry3;
                if (written >= length) {
                    break;
                }
                count = written;
                node = 0;
            }
            if ((bits & 4) != 0) {
                node = tree[node];
            } else {
                node++;
            }
            int entry2 = tree[node];
            if (entry2 < 0) {
                int written = count + 1;
                output[count] = (byte) ~entry2;
                if (written >= length) {
                    break;
                }
                count = written;
                node = 0;
            }
            if ((bits & 2) != 0) {
                node = tree[node];
            } else {
                node++;
            }
            int entry1 = tree[node];
            if (entry1 < 0) {
                int written = count + 1;
                output[count] = (byte) ~entry1;
                if (written >= length) {
                    break;
                }
                count = written;
                node = 0;
            }
            if ((bits & 1) != 0) {
                node = tree[node];
            } else {
                node++;
            }
            int entry0 = tree[node];
            if (entry0 < 0) {
                int written = count + 1;
                output[count] = (byte) ~entry0;
                if (written >= length) {
                    break;
                }
                count = written;
                node = 0;
            }
            position++;
        }
        // The final byte counts as consumed even when only part of it was used, so the result is
        // the number of input bytes used and the next call starts on a byte boundary. Example: one
        // symbol found in the first byte returns 1.
        position++;
        return position - offset;
    }

    @Override
    public void setReplayId(SentryId id) {
        // Writes to the resolved scope; getReplayId still reads all three.
        resolveScope(null).setReplayId(id);
    }

    public void setHeader(String name, String value) {
        // Empty names are ignored, null values are stored as an empty string, and a repeated name
        // overwrites the earlier value.
        if (!name.isEmpty()) {
            ((HashMap) first).put(name, value == null ? "" : value);
        }
    }

    @Override
    public SentryOptions getOptions() {
        return ((IScope) first).getOptions();
    }

    public void updateAcceptHeader() {
        HashMap mediaTypes = (HashMap) second;
        // Clamping 1.0 between 0 and 1 stores a quality of exactly 1.0.
        Float quality = Math.max(0.0F, Math.min(1.0F, 1.0F));
        mediaTypes.put(Singleton.INSTANCE, quality);
        HashMap headers = (HashMap) first;
        // The header is removed first and rebuilt from the whole media type map.
        headers.remove("Accept");
        if (!mediaTypes.isEmpty()) {
            ArrayList list = new ArrayList<>(mediaTypes.entrySet());
            // Entries are ordered by SortComparator(6) before being written, so that comparator
            // decides the order within the header.
            Collections.sort(list, new SortComparator(6));
            StringBuilder builder = new StringBuilder();
            for (Map.Entry entry : (ArrayList<Map.Entry>) list) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                ((Singleton) entry.getKey()).getClass();
                builder.append("application/json");
                float floatValue = (Float) entry.getValue();
                // A quality of 1.0 is written with no q parameter; lower values get one with at
                // most two fraction digits. Example: 0.5 gives application/json;q=0.5.
                if (floatValue < 1.0F) {
                    String formatted = ((DecimalFormat) third).format(floatValue);
                    builder.append(";q=");
                    builder.append(formatted);
                }
            }
            headers.put("Accept", builder.toString());
        }
    }

    @Override
    public List getEventProcessorsWithOrder() {
        // Processors from all three scopes are merged and sorted by their natural order, so the
        // order does not depend on which scope each one came from.
        CopyOnWriteArrayList list = new CopyOnWriteArrayList<>();
        list.addAll(((IScope) first).getEventProcessorsWithOrder());
        list.addAll(((IScope) second).getEventProcessorsWithOrder());
        list.addAll(((IScope) third).getEventProcessorsWithOrder());
        Collections.sort(list);
        return list;
    }

    @Override
    public List getAttachments() {
        // Attachments are concatenated global, isolation, current, without removing duplicates.
        CopyOnWriteArrayList list = new CopyOnWriteArrayList<>();
        list.addAll(((IScope) first).getAttachments());
        list.addAll(((IScope) second).getAttachments());
        list.addAll(((IScope) third).getAttachments());
        return list;
    }

    @Override
    public String toString() {
        switch (type) {
            case 0:
                // For the RecyclerView child role (type 0), the bucket's text is followed by the
                // number of hidden views.
                return ((ChildBucket) second).toString() + ", hidden list:" + ((ArrayList) third).size();
            default:
                return super.toString();
        }
    }

    @Override
    public void clearTransaction() {
        resolveScope(null).clearTransaction();
    }

    /**
     * Must be called once after reading attributes; the TypedArray must not be used afterward.
     */
    public void recycle() {
        ((TypedArray) second).recycle();
    }

    @Override
    public void assignTraceContext(SentryEvent value) {
        ((IScope) first).assignTraceContext(value);
    }

    public void solveLayout(ConstraintWidgetContainer container, int width, int height) {
        int minWidth = container.getMinWidth();
        int minHeight = container.getMinHeight();
        // Minimums are cleared while the new size is set and then restored, with negative minimums
        // stored as 0.
        container.setMinWidth(0);
        container.setMinHeight(0);
        container.setWidth(width);
        container.setHeight(height);
        if (minWidth < 0) {
            container.setMinWidth(0);
        } else {
            container.setMinWidth(minWidth);
        }
        if (minHeight < 0) {
            container.setMinHeight(0);
        } else {
            container.setMinHeight(minHeight);
        }
        ((ConstraintWidgetContainer) second).layout();
    }

    @Override
    public Contexts getContexts() {
        IScope global;
        // The view combines the three scopes' contexts and uses the global options' default scope
        // type.
        return new CombinedContextsView((global = (IScope) first).getContexts(), ((IScope) second).getContexts(), ((IScope) third).getContexts(),
                global.getOptions().getDefaultScopeType());
    }

    public void unhideViewInternal(View view) {
        // Views that were never hidden are ignored, since remove returns false.
        if (((ArrayList) third).remove(view)) {
            ChildCallback callback = (ChildCallback) first;
            ItemHolder holder = RecyclerView.getChildViewHolderInt(view);
            if (holder != null) {
                RecyclerView recyclerView = callback.recyclerView;
                int previousState = holder.wasImportantBeforeHidden;
                // During layout computation the saved importance is queued on the holder, the same
                // deferral hideViewInternal uses.
                if (recyclerView.isComputingLayout()) {
                    holder.pendingAccessibilityState = previousState;
                    recyclerView.mPendingAccessibilityImportanceChange.add(holder);
                } else {
                    View itemView = holder.itemView;
                    WeakHashMap animators = ViewRegistry.animatorMap;
                    AccessibilityHelper.setImportantForAccessibility(itemView, previousState);
                }
                // 0 is IMPORTANT_FOR_ACCESSIBILITY_AUTO, so the saved slot goes back to its
                // neutral value after a restore.
                holder.wasImportantBeforeHidden = 0;
            }
        }
    }

    @Override
    public PropagationContext withPropagationContext(Scope.IWithPropagationContext callback) {
        // Runs the callback against the resolved scope's context.
        return resolveScope(null).withPropagationContext(callback);
    }

    @Override
    public String getScreen() {
        // Same current, isolation, global precedence as the other getters.
        String current = ((IScope) third).getScreen();
        if (current != null) {
            return current;
        }
        String isolation = ((IScope) second).getScreen();
        if (isolation != null) {
            return isolation;
        }
        return ((IScope) first).getScreen();
    }

    @Override
    public void addEventProcessor(EventProcessor value) {
        // The processor is added to the resolved scope only, yet the getters still merge
        // processors from all three.
        resolveScope(null).addEventProcessor(value);
    }

    /**
     * Generic form used by clone for the merged scope: type 4 with global, isolation and current
     * in slot order.
     */
    public CompositeScope(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public CompositeScope(Socket socket) throws IOException {
        type = 13;
        first = socket;
        // Reads time out after 30 seconds, Nagle's algorithm is off, and both socket buffers are
        // 64 KiB.
        socket.setSoTimeout(30000);
        socket.setTcpNoDelay(true);
        socket.setReceiveBufferSize(65536);
        socket.setSendBufferSize(65536);
        InputStream inputStream = socket.getInputStream();
        StreamPump streamPump = new StreamPump();
        streamPump.readPos = 0;
        streamPump.writePos = 0;
        streamPump.source = inputStream;
        // A capacity of 40001 lets the read ring buffer hold 40000 bytes, since one slot stays
        // empty.
        streamPump.capacity = 40001;
        streamPump.buffer = new byte[40001];
        Thread readerThread = new Thread(streamPump);
        streamPump.thread = readerThread;
        // Daemon threads do not keep the JVM alive; close, or finalize for type 13, stops them.
        readerThread.setDaemon(true);
        readerThread.start();
        second = streamPump;
        OutputStream outputStream = socket.getOutputStream();
        StreamWriter streamWriter = new StreamWriter();
        streamWriter.readPos = 0;
        streamWriter.writePos = 0;
        streamWriter.out = outputStream;
        // The write ring buffer holds at most 5000 bytes per write, since one slot stays empty.
        streamWriter.capacity = 5001;
        streamWriter.buffer = new byte[5001];
        Thread writerThread = new Thread(streamWriter);
        streamWriter.thread = writerThread;
        writerThread.setDaemon(true);
        writerThread.start();
        third = streamWriter;
    }

    // Builds the canonical Huffman codes and decoding tree from per-symbol bit lengths.
    public CompositeScope(byte[] lengths) {
        type = 10;
        int length = lengths.length;
        // first receives each symbol's code left-aligned in an int, and second keeps the caller's
        // length array; symbols with length 0 get no code and keep 0.
        first = new int[length];
        second = lengths;
        // nextCodes[L] is the next free left-aligned code of length L, for lengths 1 to 32.
        int[] nextCodes = new int[33];
        third = new int[8];
        int treeSize = 0;
        for (int symbol = 0; symbol < length; symbol++) {
            byte bitLength = lengths[symbol];
            if (bitLength != 0) {
                // mask is the lowest bit of an L-bit left-aligned code. Example: length 1 gives 1
                // << 31 and length 2 gives 1 << 30.
                int mask = 1 << 32 - bitLength;
                int code = nextCodes[bitLength];
                ((int[]) first)[symbol] = code;
                int nextCode;
                // If the code's last bit is 0, the next code sets it; shorter lengths that were
                // waiting on the same prefix advance too. If the bit is already 1, the next free
                // code comes from length L - 1.
                if ((code & mask) == 0) {
                    nextCode = mask | code;
                    for (int shorter = bitLength - 1; shorter >= 1; shorter--) {
                        int shorterCode = nextCodes[shorter];
                        if (code != shorterCode) {
                            break;
                        }
                        int shorterMask = 1 << 32 - shorter;
                        if ((shorterCode & shorterMask) != 0) {
                            nextCodes[shorter] = nextCodes[shorter - 1];
                            break;
                        }
                        nextCodes[shorter] = shorterCode | shorterMask;
                    }
                } else {
                    nextCode = nextCodes[bitLength - 1];
                }
                nextCodes[bitLength] = nextCode;
                // Longer lengths whose next code was the one just used would now extend a taken
                // prefix, so they move to the new next code.
                for (int longer = bitLength + 1; longer <= 32; longer++) {
                    if (nextCodes[longer] == code) {
                        nextCodes[longer] = nextCode;
                    }
                }
                // The tree is the same int array decode walks. Example: lengths 1, 2, 2 give codes
                // 0, 10 and 11; tree[0] = 2, tree[1] = ~0, tree[2] = 4, tree[3] = ~1, tree[4] =
                // ~2.
                int node = 0;
                for (int bit = 0; bit < bitLength; bit++) {
                    if ((Integer.MIN_VALUE >>> bit & code) != 0) {
                        int[] links = (int[]) third;
                        // A 1 bit follows the link at node, creating it at treeSize the first
                        // time; a 0 bit moves to the adjacent slot node + 1.
                        if (links[node] == 0) {
                            links[node] = treeSize;
                        }
                        node = links[node];
                    } else {
                        node++;
                    }
                    int[] tree = (int[]) third;
                    // The array starts at 8 ints and doubles whenever a node index reaches its
                    // length, keeping existing entries.
                    if (node >= tree.length) {
                        int[] grown = new int[tree.length * 2];
                        int index = 0;
                        while (true) {
                            int[] currentTree = (int[]) third;
                            if (index >= currentTree.length) {
                                break;
                            }
                            grown[index] = currentTree[index];
                            index++;
                        }
                        third = grown;
                    }
                }
                ((int[]) third)[node] = ~symbol;
                // treeSize is one past the highest node used, so a new 1-branch gets fresh slots
                // beyond every existing node.
                if (node >= treeSize) {
                    treeSize = node + 1;
                }
            }
        }
    }

    public CompositeScope(PackedModel model, SoundSource sound) {
        type = 11;
        first = model;
        second = sound;
        // The lock is the one loadSound takes before decoding this entry.
        third = new ReentrantLock();
    }

    public CompositeScope(int type) {
        this.type = type;
        switch (type) {
            case 5:
                // Type 5 starts with new trace and span ids and empty baggage using a no-op
                // logger.
                first = new SentryId();
                second = new SpanId();
                third = new Baggage(NoOpLogger.getInstance());
                return;
            case 12:
                {
                    first = new HashMap<>();
                    second = new HashMap<>();
                    // Type 12: headers go in first, media type qualities in second, and the
                    // formatter writes q values with at most two fraction digits.
                    DecimalFormat format = new DecimalFormat();
                    third = format;
                    format.setMaximumFractionDigits(2);
                    return;
                }
            default:
                // Any other type is a fragment store: active managers by mWho in first and added
                // fragments in third; second stays null until a FragmentManagerViewModel is
                // assigned.
                third = new ArrayList<>();
                first = new HashMap<>();
                return;
        }
    }

    public CompositeScope(String message, Object[] args, Throwable cause) {
        // Type 8 keeps the cause in second and the arguments in third.
        type = 8;
        first = message;
        second = cause;
        third = args;
    }

    public CompositeScope(ChildCallback callback) {
        type = 0;
        first = callback;
        // Type 0: the bucket in second marks hidden children by raw position, and the list in
        // third holds the hidden views themselves.
        second = new ChildBucket();
        third = new ArrayList<>();
    }

    public CompositeScope(Context context, TypedArray array) {
        // third stays null until getFont creates a TypedValue there.
        type = 7;
        first = context;
        second = array;
    }

    public CompositeScope(Context context, LocationManager manager) {
        type = 3;
        // Type 3 keeps the context in first, the location manager in second and a new RecordQueue
        // in third.
        third = new RecordQueue(0);
        first = context;
        second = manager;
    }

    public CompositeScope(ConstraintWidgetContainer container) {
        type = 15;
        third = new ArrayList<>();
        // The Measure in first is reused by measure, and the container in second is what
        // solveLayout lays out.
        first = new BasicMeasure.Measure();
        second = container;
    }

    public CompositeScope(SentryId traceId, SpanId spanId, Baggage baggage) {
        type = 5;
        first = traceId;
        second = spanId;
        // A null baggage is replaced by an empty one with a no-op logger; otherwise the
        // Baggage(Baggage) constructor is used.
        third = baggage == null ? new Baggage(NoOpLogger.getInstance()) : new Baggage(baggage);
    }

    public CompositeScope(CompositeScope source) {
        // Requires a type 5 source: the trace and span id objects are reused and the baggage goes
        // through the same constructor.
        this((SentryId) source.first, (SpanId) source.second, (Baggage) source.third);
    }
}
