/*
 * Packs many unrelated roles into one class: each constructor stores a tag and up to two objects
 * in the untyped slots first and second, and every method casts those slots to the types it
 * expects. The roles include a fluent JSON writer over JsonWriter, a logger gated by
 * SentryOptions, loading of sentry-debug-meta.properties resources, signature verification,
 * appending and checking a per-record tag, fragment lifecycle fan-out to Sentry callbacks,
 * recycler position and info bookkeeping, emoji deletion and glyph checks, hex decoding and
 * bottom-sheet inset handling. Only init, update, verify and toString branch on tag; elsewhere a
 * mismatched constructor shows up as a ClassCastException. The slots are public and, apart from
 * the editable-factory setup, nothing here locks.
 */
package io.sentry.internal.debugmeta;

import compat.Callback;
import compat.PooledChunk;
import compat.Table;
import compat.Tile;
import compat.ViewCompat;
import compat.ViewGroupHelper;
import compat.ViewPropertyAnimatorCompat;
import compat.Visibility;

import crypto.Digest;
import crypto.Verifier;

import app.holder.Decoder;
import app.holder.DataHolder;
import app.holder.RecordCipher;
import tls.SessionState;

import recycler.Anchor;
import recycler.CallbackEntry;
import recycler.FrameState;
import recycler.Packet2;
import recycler.SearchState;

import engine.Signer;

import crypto.ECPublicKey;
import crypto.FlaggedKey;
import keys.PublicKeyParams;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;

import androidx.emoji2.text.EmojiSpan;
import androidx.emoji2.text.d_2;
import androidx.emoji2.text.g;
import androidx.emoji2.text.n_2;
import androidx.fragment.app.E_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.v_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import actionmode.ActionModeWrapper;
import actionmode.SupportActionMode;

import intrinsics.Log2;
import intrinsics.ValueHolder;

import menu.MenuWrapper;
import menu.SupportMenu;

import io.sentry.ILogger;
import io.sentry.ISpan;
import io.sentry.Q2;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.T1;
import io.sentry.X0_2;
import io.sentry.android.fragment.FragmentLifecycleState;
import io.sentry.android.fragment.SentryFragmentLifecycleCallbacks;
import io.sentry.vendor.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import collection.IndexMap;
import collection.TrackedList;

import app.profileinstaller.Wrapper;

import asn1.Asn1;
import asn1.Asn1Integer;
import asn1.Asn1Sequence;

import support.DelegateImpl;
import support.DismissListener;
import support.Utils;

import font.ErrorRunnable;
import font.Result;
import font.TypefaceRunnable;

import sheet.SheetHolder;

import layout.FaceNormal;
import layout.ViewUtils;

import emoji.EditableFactory;
import emoji.EmojiWatcher;

import scope.ScreenTrackingCallback;

import bytes.Bytes;

import graphics.ApiLevels;
import graphics.Bounds;
import graphics.Glyphs;

import state.StateOwner;

import lazy.LazyValue;

import config.Config;

import ps.ferox.mobile.android.FeroxActivity;

/**
 * An instance is usable only through the methods whose casts match the objects its constructor
 * stored; the other interface methods fail on the first cast.
 */
public final class TaggedDelegate implements IDebugMetaLoader, PooledChunk, Verifier, RecordCipher, ILogger, X0_2 {
    /**
     * Set by the constructor; init, update and verify take the digest from first when it is 7 and
     * from second otherwise, and toString formats two Bounds only when it is 4.
     */
    public final int tag;
    /**
     * Untyped slots whose type depends on the constructor; ensureSparseCapacity replaces first
     * with a larger array, so callers must reread first after any call that may grow it rather
     * than keep an old reference.
     */
    public Object first;
    public Object second;

    /**
     * Leaves both slots null; ensureSparseCapacity creates the array when first is null, and
     * offsetForAddition and offsetForRemoval do nothing while it is null.
     */
    public TaggedDelegate(int tag, boolean marker) {
        this.tag = tag;
    }

    /**
     * Takes the second slot's value before the first's, the reverse of the three-argument
     * constructor further down; swapping them surfaces later as a ClassCastException.
     */
    public TaggedDelegate(Object secondValue, Object firstValue, int tag, boolean marker) {
        this.tag = tag;
        this.first = firstValue;
        this.second = secondValue;
    }

    // Counts the lines needed for `count` items when each line holds `perLine` items.
    public static int countLines(int count, int perLine) {
        int column = 0;
        int lines = 0;
        for (int index = 0; index < count; index++) {
            column++;
            if (column == perLine) {
                lines++;
                column = 0;
            } else if (column > perLine) {
                lines++;
                column = 1;
            }
        }
        // A line is added only when column is at least perLine after the loop; in the 7-by-3 case
        // column is 1, so the result is 2, and with perLine 1 every item closes a line and the
        // result equals count.
        return column + 1 > perLine ? lines + 1 : lines;
    }

    /**
     * Only newline, carriage return, tab and space count; decodeHex uses this to skip separators
     * around and between digit pairs.
     */
    public static boolean isWhitespace(char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }

    /**
     * Removes a whole EmojiSpan in one key press so a delete never leaves part of an emoji behind;
     * returns true only when it deleted something.
     */
    public static boolean deleteEmojiSpan(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        // Modifier keys, an unknown selection (-1) or a non-empty selection all skip the span
        // logic and return false.
        if (KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                EmojiSpan[] spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan.class);
                if (spans != null && spans.length > 0) {
                    for (EmojiSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // A span goes when forward delete starts at its start, backspace sits at
                        // its end, or the cursor is strictly inside it; for a span covering 4 to
                        // 6, a backspace with the cursor at 6 deletes 4 to 6. Only the first
                        // matching span is deleted.
                        if ((forwardDelete && spanStart == selectionStart) || (!forwardDelete && spanEnd == selectionStart) || (selectionStart > spanStart && selectionStart < spanEnd)) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * When p on the object in second is non-null, the event first goes up through that parent's
     * dispatcher with true, then each holder in first is notified; the other dispatch methods
     * follow the same parent-first order.
     */
    public void dispatchStopped(Fragment fragment, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchStopped(fragment, true);
        }
        // first is the CopyOnWriteArrayList made by the single-argument fragment constructor; its
        // iterator works on a snapshot, so a holder added or removed during dispatch does not
        // disturb this loop.
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.STOPPED);
        }
    }

    /**
     * The view is checked for null along with the fragment, but only the fragment and VIEW_CREATED
     * are passed on.
     */
    public void dispatchViewCreated(Fragment fragment, View view, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchViewCreated(fragment, view, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            Log2.checkNotNull("view", view);
            callbacks.a(fragment, FragmentLifecycleState.VIEW_CREATED);
        }
    }

    public void dispatchViewDestroyed(Fragment fragment, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchViewDestroyed(fragment, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.VIEW_DESTROYED);
        }
    }

    /**
     * Closes the current JSON object; JsonWriter's IOException is rethrown unchecked through
     * sneakyThrow so this fluent method needs no throws clause.
     */
    public TaggedDelegate endObject() {
        try {
            ((JsonWriter) this.first).endObject();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return this;
    }

    /**
     * Makes the int array in first able to hold index position, marking every new slot -1 as
     * unset.
     */
    public void ensureSparseCapacity(int position) {
        int newLength;
        int[] current = (int[]) this.first;
        if (current == null) {
            // A first allocation has at least 11 slots: position 3 gives max(3, 10) + 1 = 11,
            // position 40 gives 41.
            int[] created = new int[Math.max(position, 10) + 1];
            this.first = created;
            Arrays.fill(created, -1);
        } else if (position >= current.length) {
            int length = current.length;
            // Doubling continues until the length exceeds position: from 11 slots, position 30
            // grows through 22 to 44.
            while (true) {
                newLength = length;
                if (newLength > position) {
                    break;
                }
                length = newLength * 2;
            }
            int[] grown = new int[newLength];
            this.first = grown;
            // Old entries keep their indexes; only slots from the old length up are set to -1.
            System.arraycopy(current, 0, grown, 0, current.length);
            int[] filled = (int[]) this.first;
            Arrays.fill(filled, current.length, filled.length, -1);
        }
    }

    /**
     * Walks child indexes from `from` toward `to`, excluding `to`, in either direction, loading
     * the parent's and each child's bounds into the shared SearchState before testing flags.
     */
    public View findNextFocusable(int from, int to, int preferredFlags, int acceptableFlags) {
        SearchState searchState = (SearchState) this.second;
        FrameState frameState = (FrameState) this.first;
        int parentStart = frameState.getParentStart();
        int parentEnd = frameState.getParentEnd();
        int step = to > from ? 1 : -1;
        View acceptable = null;
        while (from != to) {
            View child;
            switch (frameState.kind) {
                case 0:
                    child = frameState.layoutManager.getChildAt(from);
                    break;
                default:
                    child = frameState.layoutManager.getChildAt(from);
                    break;
            }
            int childStart = frameState.getChildStart(child);
            int childEnd = frameState.getChildEnd(child);
            searchState.parentStart = parentStart;
            searchState.parentEnd = parentEnd;
            searchState.childStart = childStart;
            searchState.childEnd = childEnd;
            // A preferred match returns at once; a zero flag set skips that test entirely.
            if (preferredFlags != 0) {
                searchState.flags = preferredFlags;
                if (searchState.boundsMatch()) {
                    return child;
                }
            }
            // An acceptable match is only remembered and later ones overwrite it, so without a
            // preferred match the result is the last acceptable child in walk order, or null.
            if (acceptableFlags != 0) {
                searchState.flags = acceptableFlags;
                if (searchState.boundsMatch()) {
                    acceptable = child;
                }
            }
            from += step;
        }
        return acceptable;
    }

    /**
     * metadata.c caches the answer: at 0 the check runs and stores 2 when Glyphs.hasGlyph is true
     * and 1 otherwise, so each metadata is measured once and later calls only compare with 2.
     */
    public boolean hasEmojiGlyph(CharSequence charSequence, int start, int end, n_2 metadata) {
        if (metadata.c == 0) {
            g glyphChecker = (g) this.second;
            Table table = metadata.b();
            int offset = table.offset(8);
            if (offset != 0) {
                ((ByteBuffer) table.buffer).getShort(offset + table.position);
            }
            d_2 defaultChecker = (d_2) glyphChecker;
            defaultChecker.getClass();
            // The builder lives in a ThreadLocal, created on a thread's first use and reset to
            // length 0, so threads never share one and repeat calls allocate none.
            ThreadLocal builders = d_2.b;
            if (builders.get() == null) {
                builders.set(new StringBuilder());
            }
            StringBuilder builder = (StringBuilder) builders.get();
            builder.setLength(0);
            // Copies characters from start up to end, exclusive; advancing start changes only the
            // parameter's local copy.
            while (start < end) {
                builder.append(charSequence.charAt(start));
                start++;
            }
            TextPaint textPaint = defaultChecker.a;
            String text = builder.toString();
            int apiLevel = ApiLevels.current;
            metadata.c = Glyphs.hasGlyph(textPaint, text) ? 2 : 1;
        }
        return metadata.c == 2;
    }

    /**
     * Empties the SparseIntArray in first made by the tag constructor's default case; second is
     * left as it is.
     */
    public void clear() {
        ((SparseIntArray) this.first).clear();
    }

    /**
     * Tests one view against the parent bounds with the fixed flag set 24579, reusing the
     * SearchState in second; unlike findNextFocusable it never walks other children.
     */
    public boolean isViewWithinBounds(View view) {
        SearchState searchState = (SearchState) this.second;
        FrameState frameState = (FrameState) this.first;
        int parentStart = frameState.getParentStart();
        int parentEnd = frameState.getParentEnd();
        int childStart = frameState.getChildStart(view);
        int childEnd = frameState.getChildEnd(view);
        searchState.parentStart = parentStart;
        searchState.parentEnd = parentEnd;
        searchState.childStart = childStart;
        searchState.childEnd = childEnd;
        searchState.flags = 24579;
        return searchState.boundsMatch();
    }

    // Multiplies the 16-byte block in place using the precomputed table.
    public void multiply(byte[] block) {
        // The table needs 256 rows of two longs, since each index is a byte masked to 0..255;
        // row[0] supplies the high 64 bits and row[1] the low 64.
        long[][] table = (long[][]) this.second;
        long[] entry = table[block[15] & 0xff];
        long high = entry[0];
        long low = entry[1];
        // Starting from byte 15, bytes 14 down to 0 are folded in: each step shifts the 128-bit
        // value right by one byte, XORs the row for the next byte, and folds the 8 bits shifted
        // out of low back into high as carry XORed with its shifts by 1, 2 and 7.
        for (int index = 14; index >= 0; index--) {
            long[] row = table[block[index] & 0xff];
            long carry = low << 56;
            low = ((low >>> 8) | (high << 56)) ^ row[1];
            high = (high >>> 8) ^ row[0] ^ carry ^ (carry >>> 1) ^ (carry >>> 2) ^ (carry >>> 7);
        }
        // The result overwrites the input big-endian: high fills bytes 0 to 7 and low bytes 8 to
        // 15.
        Bytes.writeLongBigEndian(0, high, block);
        Bytes.writeLongBigEndian(8, low, block);
    }

    /**
     * Null is refused here with the message name == null before JsonWriter is called; an
     * IOException from the write is rethrown unchecked.
     */
    public TaggedDelegate name(String name) {
        JsonWriter jsonWriter = (JsonWriter) this.first;
        if (name == null) {
            jsonWriter.getClass();
            throw new NullPointerException("name == null");
        }
        // Only one name may be pending at a time, and a closed writer takes none: both throw.
        try {
            jsonWriter.name(name);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return this;
    }

    /**
     * Opens count unset slots at position and shifts later entries up; does nothing when the array
     * is absent or position is past its end.
     */
    public void offsetForAddition(int position, int count) {
        int[] positions = (int[]) this.first;
        if (positions != null && position < positions.length) {
            int end = position + count;
            ensureSparseCapacity(end);
            int[] grown = (int[]) this.first;
            // With position 2 and count 3, old slot 2 lands in slot 5 and slots 2 to 4 become -1;
            // the copy length drops the last count entries of the array.
            System.arraycopy(grown, position, grown, end, grown.length - position - count);
            Arrays.fill((int[]) this.first, position, end, -1);
            List anchors = (ArrayList) this.second;
            if (anchors != null) {
                // Anchors at or after position move up by count, so one at 4 becomes 7 in that
                // example; anchors before position keep their index.
                for (int index = anchors.size() - 1; index >= 0; index--) {
                    Anchor anchor = (Anchor) ((ArrayList) this.second).get(index);
                    int anchorPosition = anchor.position;
                    if (anchorPosition >= position) {
                        anchor.position = anchorPosition + count;
                    }
                }
            }
        }
    }

    /**
     * Drops the count slots starting at position, shifts later entries down and fills the freed
     * tail with -1.
     */
    public void offsetForRemoval(int position, int count) {
        int[] positions = (int[]) this.first;
        if (positions != null && position < positions.length) {
            int end = position + count;
            // Growing to hold end keeps the source range of the tail copy inside the array.
            ensureSparseCapacity(end);
            int[] grown = (int[]) this.first;
            System.arraycopy(grown, end, grown, position, grown.length - position - count);
            int[] shifted = (int[]) this.first;
            Arrays.fill(shifted, shifted.length - count, shifted.length, -1);
            List anchors = (ArrayList) this.second;
            if (anchors != null) {
                // Walking backwards lets remove(index) drop an element without skipping the next;
                // with position 2 and count 3, an anchor at 3 is removed and one at 6 moves to 3.
                for (int index = anchors.size() - 1; index >= 0; index--) {
                    Anchor anchor = (Anchor) ((ArrayList) this.second).get(index);
                    int anchorPosition = anchor.position;
                    if (anchorPosition >= position) {
                        if (anchorPosition < end) {
                            ((ArrayList) this.second).remove(index);
                        } else {
                            anchor.position = anchorPosition - count;
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells the wrapped platform callback first, with the same wrapper object onPrepareActionMode
     * gets for this mode, then tears down the delegate's action-mode UI.
     */
    public void onDestroyActionMode(SupportActionMode supportActionMode) {
        DataHolder dataHolder = (DataHolder) this.first;
        ((ActionMode.Callback) dataHolder.store).onDestroyActionMode(dataHolder.getOrCreateWrapper(supportActionMode));
        DelegateImpl delegateImpl = (DelegateImpl) this.second;
        // Removes a queued popup-show runnable so it cannot run after the mode has ended.
        if (delegateImpl.actionModePopup != null) {
            delegateImpl.window.getDecorView().removeCallbacks(delegateImpl.showActionModePopup);
        }
        if (delegateImpl.actionModeView != null) {
            // Any running fade is cancelled before a new alpha-to-0 animation starts, and a
            // DismissListener built with this is attached to the new one.
            ViewPropertyAnimatorCompat fadeAnim = delegateImpl.fadeAnim;
            if (fadeAnim != null) {
                fadeAnim.cancel();
            }
            ViewPropertyAnimatorCompat animate = ViewCompat.animate(delegateImpl.actionModeView);
            animate.alpha(0.0F);
            delegateImpl.fadeAnim = animate;
            animate.setListener(new DismissListener(2, this));
        }
        // actionMode is cleared before the insets request and updateActionModeState, which run
        // last and so find it null.
        delegateImpl.actionMode = null;
        ViewGroup viewGroup = delegateImpl.subDecor;
        WeakHashMap tagMap = ViewCompat.tagMap;
        ViewGroupHelper.requestApplyInsets(viewGroup);
        delegateImpl.updateActionModeState();
    }

    /**
     * Keeps one MenuWrapper per platform Menu in the map at dataHolder.logger, so repeated
     * prepares of the same menu hand the callback the same wrapper; a miss builds one with
     * dataHolder.table as the Context.
     */
    public boolean onPrepareActionMode(SupportActionMode supportActionMode, Menu menu) {
        ViewGroup viewGroup = ((DelegateImpl) this.second).subDecor;
        WeakHashMap tagMap = ViewCompat.tagMap;
        ViewGroupHelper.requestApplyInsets(viewGroup);
        DataHolder dataHolder = (DataHolder) this.first;
        ActionMode.Callback callback = (ActionMode.Callback) dataHolder.store;
        ActionModeWrapper modeWrapper = dataHolder.getOrCreateWrapper(supportActionMode);
        IndexMap menus = (IndexMap) dataHolder.logger;
        Menu wrappedMenu = (Menu) menus.getOrDefault(menu, null);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapper((Context) dataHolder.table, (SupportMenu) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(modeWrapper, wrappedMenu);
    }

    /**
     * Delivers on the handler's thread: status 0 posts the typeface to the callback, any other
     * status posts an ErrorRunnable carrying that status.
     */
    public void onTypefaceResult(Result result) {
        Handler handler = (Handler) this.second;
        T1 callback = (T1) this.first;
        int status = result.status;
        if (status == 0) {
            Typeface typeface = result.typeface;
            handler.post(new TypefaceRunnable(callback, 0, typeface));
            return;
        }
        handler.post(new ErrorRunnable(status, 0, callback));
    }

    /**
     * Takes the pre (4) or post (8) info out of the entry for packet2 and clears that flag;
     * returns null when no entry exists or the flag is not set, and reaches the
     * IllegalArgumentException only when a set flag is neither 4 nor 8.
     */
    public Callback popInfo(Packet2 packet2, int flag) {
        IndexMap indexMap = (IndexMap) this.first;
        int indexOfKey = indexMap.indexOfKey(packet2);
        if (indexOfKey >= 0) {
            CallbackEntry callbackEntry = (CallbackEntry) indexMap.valueAt(indexOfKey);
            if (callbackEntry != null) {
                int flags = callbackEntry.flags;
                if ((flags & flag) != 0) {
                    int remaining = callbackEntry.flags = flags & ~flag;
                    Callback callback;
                    if (flag == 4) {
                        callback = callbackEntry.preInfo;
                    } else {
                        if (flag != 8) {
                            throw new IllegalArgumentException("Must provide flag PRE or POST");
                        }
                        callback = callbackEntry.postInfo;
                    }
                    // The entry is removed and pooled once neither 4 nor 8 remains, whatever other
                    // bits are left: flags 12 popped with 4 keeps the entry holding 8, and popping
                    // 8 next recycles it.
                    if ((remaining & 0xc) == 0) {
                        indexMap.removeAt(indexOfKey);
                        callbackEntry.flags = 0;
                        callbackEntry.preInfo = null;
                        callbackEntry.postInfo = null;
                        CallbackEntry.pool.release(callbackEntry);
                    }
                    // callback was read before the entry's fields were nulled, so recycling does
                    // not change the returned value.
                    return callback;
                }
            }
        }
        return null;
    }

    /**
     * Clears only bit 1 and leaves the entry in the map even when no flags remain; an absent entry
     * is ignored.
     */
    public void clearDisappearedFlag(Packet2 packet2) {
        CallbackEntry callbackEntry = (CallbackEntry) ((IndexMap) this.first).getOrDefault(packet2, null);
        if (callbackEntry == null) {
            return;
        }
        callbackEntry.flags &= ~1;
    }

    /**
     * Searches the TrackedList from the end for the same object reference and marks the first hit
     * with the REMOVED sentinel instead of shrinking the list, setting dirty only when the slot
     * actually changed.
     */
    public void removeViewHolder(Packet2 packet2) {
        TrackedList trackedList = (TrackedList) this.second;
        int index = trackedList.size() - 1;
        while (index >= 0) {
            if (packet2 != trackedList.get(index)) {
                index--;
                continue;
            }
            Object[] items = trackedList.items;
            Object current = items[index];
            Object removed = TrackedList.REMOVED;
            if (current != removed) {
                items[index] = removed;
                trackedList.dirty = true;
            }
            break;
        }
        // The map entry is removed whether or not the list held packet2, and a found entry is
        // reset and pooled as in popInfo.
        CallbackEntry callbackEntry = (CallbackEntry) ((IndexMap) this.first).remove(packet2);
        if (callbackEntry != null) {
            callbackEntry.flags = 0;
            callbackEntry.preInfo = null;
            callbackEntry.postInfo = null;
            CallbackEntry.pool.release(callbackEntry);
        }
    }

    /**
     * Null and empty both end in setIndent(""), so only a non-empty string turns indentation on.
     */
    public void setSeparator(String indent) {
        JsonWriter jsonWriter = (JsonWriter) this.first;
        if (indent != null) {
            jsonWriter.getClass();
            if (indent.length() != 0) {
                jsonWriter.setIndent(indent);
                return;
            }
        }
        jsonWriter.setIndent("");
    }

    /**
     * In strict mode NaN and both infinities are refused before JsonWriter sees them, while
     * lenient mode passes them through; the catch-all rethrow keeps the IllegalArgumentException
     * as it is and makes checked exceptions unchecked.
     */
    public TaggedDelegate writeDouble(double value) {
        try {
            JsonWriter jsonWriter = (JsonWriter) this.first;
            if (!jsonWriter.isLenient() && (Double.isNaN(value) || Double.isInfinite(value))) {
                throw new IllegalArgumentException("Numeric values must be finite, but was " + value);
            }
            jsonWriter.value(value);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public TaggedDelegate writeLong(long value) {
        try {
            JsonWriter jsonWriter = (JsonWriter) this.first;
            jsonWriter.value(value);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Hands this delegate, the logger and the value to the Wrapper built with maxDepth by the
     * Writer constructor, so nested values are written through this same JsonWriter.
     */
    public TaggedDelegate applyTo(ILogger logger, Object object) {
        ((Wrapper) this.second).writeValue(this, logger, object);
        return this;
    }

    /**
     * A null Boolean becomes a JSON null instead of failing on unboxing.
     */
    public TaggedDelegate writeNullableBoolean(Boolean value) {
        try {
            JsonWriter jsonWriter = (JsonWriter) this.first;
            if (value == null) {
                jsonWriter.nullValue();
                return this;
            }
            jsonWriter.value(value.booleanValue());
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Collects each resource named sentry-debug-meta.properties that the class loader in second
     * can see, one Properties object per file, logging through the logger in first.
     */
    @Override
    public List<Properties> loadDebugMeta() {
        ILogger logger = (ILogger) this.first;
        List<Properties> loaded = new ArrayList<>();
        try {
            Enumeration<URL> resources = ((ClassLoader) this.second).getResources("sentry-debug-meta.properties");
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                // try-with-resources closes each stream even when load fails; a RuntimeException
                // for one file is logged and the scan moves on, while an IOException leaves the
                // loop for the outer handler but keeps files already loaded.
                try (InputStream stream = url.openStream()) {
                    Properties properties = new Properties();
                    properties.load(stream);
                    loaded.add(properties);
                    logger.log(SentryLevel.INFO, "Debug Meta Data Properties loaded from %s", url);
                } catch (RuntimeException e) {
                    logger.log(SentryLevel.ERROR, e, "%s file is malformed.", url);
                }
            }
        } catch (IOException e) {
            logger.log(SentryLevel.ERROR, e, "Failed to load %s", "sentry-debug-meta.properties");
        }
        // Returns null rather than an empty list when nothing loaded, so callers must test for
        // null.
        if (loaded.isEmpty()) {
            logger.log(SentryLevel.INFO, "No %s file was found.", "sentry-debug-meta.properties");
            return null;
        }
        return loaded;
    }

    /**
     * Checks the text form, so any Number whose toString is NaN, Infinity or -Infinity, such as
     * Double.NaN or a Float infinity, is refused in strict mode; null writes a JSON null.
     */
    public TaggedDelegate writeNumber(Number number) {
        try {
            JsonWriter jsonWriter = (JsonWriter) this.first;
            if (number == null) {
                jsonWriter.nullValue();
                return this;
            }
            String text = number.toString();
            if (!jsonWriter.isLenient() && (text.equals("-Infinity") || text.equals("Infinity") || text.equals("NaN"))) {
                throw new IllegalArgumentException("Numeric values must be finite, but was " + number);
            }
            jsonWriter.value(number);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Prepares a verification: a key with flag set is refused, the digest for this tag is reset so
     * data from earlier use is dropped, and the key goes to the wrapper for tag 7 or to the signer
     * with false for other tags.
     */
    @Override
    public void init(FlaggedKey flaggedKey) {
        switch (this.tag) {
            case 7:
                {
                    if (flaggedKey.flag) {
                        throw new IllegalArgumentException("Verification Requires Public Key.");
                    }
                    ((Digest) this.first).reset();
                    Wrapper wrapper = (Wrapper) this.second;
                    // Kind 15 (DSA) stores the key as DSAPrivateKey and every other kind (ECDSA)
                    // as ECPublicKey, the types verifySignature reads, so they must match the kind.
                    switch (wrapper.kind) {
                        case 15:
                            wrapper.target = (crypto.DSAPrivateKey) flaggedKey;
                            break;
                        default:
                            wrapper.target = (ECPublicKey) flaggedKey;
                            break;
                    }
                    return;
                }
            default:
                if (flaggedKey.flag) {
                    throw new IllegalArgumentException("verification requires public key");
                }
                ((Digest) this.second).reset();
                ((Signer) this.first).init(false, flaggedKey);
                return;
        }
    }

    /**
     * Returns this for chaining; only IOException is caught and rethrown unchecked.
     */
    public TaggedDelegate writeString(String value) {
        JsonWriter jsonWriter = (JsonWriter) this.first;
        try {
            // value(String) writes null through nullValue.
            jsonWriter.value(value);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return this;
    }

    /**
     * Feeds the first length bytes into the digest for this tag; init resets that digest, so data
     * fed before init is discarded.
     */
    @Override
    public void update(int length, byte[] bytes) throws IOException {
        switch (this.tag) {
            case 7:
                ((Digest) this.first).update(bytes, 0, length);
                return;
            default:
                ((Digest) this.second).update(bytes, 0, length);
                return;
        }
    }

    public TaggedDelegate writeBoolean(boolean value) {
        try {
            JsonWriter jsonWriter = (JsonWriter) this.first;
            jsonWriter.value(value);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finishes the digest into hash before looking at the signature, whatever the signature turns
     * out to be.
     */
    @Override
    public boolean verify(byte[] signature) throws IOException {
        switch (this.tag) {
            case 7:
                {
                    Digest digest = (Digest) this.first;
                    byte[] hash = new byte[digest.getDigestSize()];
                    boolean verified = false;
                    digest.finish(0, hash);
                    try {
                        BigInteger[] integers = new BigInteger[2];
                        // Tag 7 parses the signature with Asn1.parse as a sequence whose first two
                        // elements are integers, which go to verifySignature with the hash; an
                        // IOException from parsing yields false.
                        Asn1Sequence sequence = (Asn1Sequence) Asn1.parse(signature);
                        integers[0] = ((Asn1Integer) sequence.get(0)).getValue();
                        integers[1] = ((Asn1Integer) sequence.get(1)).getValue();
                        verified = ((Wrapper) this.second).verifySignature(hash, integers[0], integers[1]);
                    } catch (IOException e) {
                        // a malformed signature encoding does not verify
                    }
                    return verified;
                }
            default:
                {
                    Digest digest = (Digest) this.second;
                    int digestSize = digest.getDigestSize();
                    byte[] hash = new byte[digestSize];
                    boolean verified = false;
                    digest.finish(0, hash);
                    try {
                        byte[] decoded = ((Signer) this.first).process(signature.length, signature);
                        // A decoded value shorter than the digest is left-padded with zeros: 31
                        // decoded bytes against a 32-byte digest gain one leading zero before the
                        // comparison.
                        if (decoded.length < digestSize) {
                            byte[] padded = new byte[digestSize];
                            System.arraycopy(decoded, 0, padded, digestSize - decoded.length, decoded.length);
                            decoded = padded;
                        }
                        // The comparison uses Utils.constantTimeEquals, and any Exception while
                        // decoding leaves verified false.
                        verified = Utils.constantTimeEquals(decoded, hash);
                    } catch (Exception e) {
                        // any failure while decoding means the signature does not verify
                    }
                    return verified;
                }
        }
    }

    /**
     * Forwards only when a logger is set in first and isEnabled allows the level; the two
     * overloads further down gate the same way.
     */
    @Override
    public void log(SentryLevel level, String message, Object... args) {
        ILogger logger = (ILogger) this.first;
        if (logger != null && isEnabled(level)) {
            logger.log(level, message, args);
        }
    }

    /**
     * Reads the incoming-record state from second; with none, returns a copy of the first length
     * bytes unchanged.
     */
    @Override
    public byte[] decrypt(long sequenceNumber, short contentType, byte[] data, int length) throws IOException {
        app.holder.FrameState aeadCipher = (app.holder.FrameState) this.second;
        if (aeadCipher == null) {
            return Utils.slice(data, 0, length);
        }
        int tagLength = aeadCipher.macLength;
        // A record shorter than the tag is rejected with code 50 before slicing, since its content
        // length would be negative.
        if (length < tagLength) {
            throw new Decoder((short) 50, null);
        }
        int contentLength = length - tagLength;
        // The last tagLength bytes must equal the tag computed over the content: length 40 with
        // macLength 16 compares bytes 24 to 39 against the tag of bytes 0 to 23, and a mismatch
        // throws code 20.
        if (!Utils.constantTimeEquals(Utils.slice(data, contentLength, length), ((app.holder.FrameState) this.second).calculate(sequenceNumber, contentType, data, 0, contentLength))) {
            throw new Decoder((short) 20, null);
        }
        return Utils.slice(data, 0, contentLength);
    }

    /**
     * Creates a pooled entry on first use and records the info under flag 8, which
     * popInfo(packet2, 8) later takes back out.
     */
    public void setCallback(Packet2 packet2, Callback callback) {
        IndexMap indexMap = (IndexMap) this.first;
        CallbackEntry callbackEntry = (CallbackEntry) indexMap.getOrDefault(packet2, null);
        if (callbackEntry == null) {
            callbackEntry = CallbackEntry.obtain();
            indexMap.put(packet2, callbackEntry);
        }
        callbackEntry.postInfo = callback;
        callbackEntry.flags |= 8;
    }

    /**
     * Uses first for outgoing records while decrypt uses second, so each direction keeps its own
     * state; the output is the content followed by its tag, so 24 content bytes and a 16-byte tag
     * give 40 bytes.
     */
    @Override
    public byte[] encrypt(long sequenceNumber, short contentType, byte[] data, int offset, int length) throws IOException {
        app.holder.FrameState aeadCipher = (app.holder.FrameState) this.first;
        if (aeadCipher == null) {
            return Utils.slice(data, offset, length + offset);
        }
        byte[] tagBytes = aeadCipher.calculate(sequenceNumber, contentType, data, offset, length);
        byte[] output = new byte[length + tagBytes.length];
        System.arraycopy(data, offset, output, 0, length);
        System.arraycopy(tagBytes, 0, output, length, tagBytes.length);
        return output;
    }

    /**
     * A null level is off; otherwise debug must be on and the level must rank at or above the
     * diagnostic level by ordinal, so with diagnostic level WARNING an ERROR passes and an INFO
     * does not.
     */
    @Override
    public boolean isEnabled(SentryLevel level) {
        SentryOptions options = (SentryOptions) this.second;
        SentryLevel diagnosticLevel = options.getDiagnosticLevel();
        if (level == null) {
            return false;
        }
        return options.isDebug() && level.ordinal() >= diagnosticLevel.ordinal();
    }

    /**
     * Opens a JSON object that must be closed with endObject on the same delegate.
     */
    public TaggedDelegate beginObject() {
        try {
            JsonWriter jsonWriter = (JsonWriter) this.first;
            jsonWriter.beginObject();
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads digit pairs from text, skipping whitespace, and writes one byte per pair to
     * outputStream using the decoding table the tag-24 constructor put in second.
     */
    public void decodeHex(String text, ByteArrayOutputStream outputStream) {
        try {
            byte[] decodingTable = (byte[]) this.second;
            int length = text.length();
            // Trailing whitespace is trimmed first so the loop never skips blanks to the end and
            // then reads a digit past it.
            while (length > 0 && isWhitespace(text.charAt(length - 1))) {
                length--;
            }
            int index = 0;
            while (index < length) {
                while (index < length && isWhitespace(text.charAt(index))) {
                    index++;
                }
                int next = index + 1;
                byte highNibble = decodingTable[text.charAt(index)];
                // Whitespace may also sit between the two digits of a pair; an odd number of
                // digits leaves the last one without a partner, and charAt then throws, rethrown
                // by the catch-all.
                while (next < length && isWhitespace(text.charAt(next))) {
                    next++;
                }
                index = next + 1;
                byte lowNibble = decodingTable[text.charAt(next)];
                // Unmapped characters hold -1 in the table, so OR-ing the two values is negative
                // whenever either is invalid; characters at 128 or above fall outside the table
                // and throw as well.
                if ((highNibble | lowNibble) < 0) {
                    throw new IOException("invalid characters encountered in Hex string");
                }
                outputStream.write((highNibble << 4) | lowNibble);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Forwards to the parent's dispatcher with true when p on the object in second is set, as the
     * other dispatch methods do.
     */
    public void dispatchPreCreate(boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchPreCreate(true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
        }
    }

    /**
     * Recomputes padding and margins from the start, end and bottom values saved in second plus
     * the insets of types 7 and 32, and stores some of the insets on the behavior held by
     * sheetHolder.
     */
    @Override
    public Visibility onApplyWindowInsets(View view, Visibility visibility) {
        SheetHolder sheetHolder = (SheetHolder) this.first;
        FaceNormal faceNormal = (FaceNormal) this.second;
        int start = faceNormal.start;
        int end = faceNormal.end;
        int bottom = faceNormal.bottom;
        Tile tile = visibility.impl;
        Bounds systemBars = tile.getInsets(7);
        Bounds gestureInsets = tile.getInsets(32);
        BottomSheetBehavior behavior = (BottomSheetBehavior) sheetHolder.behavior;
        int top = systemBars.top;
        int right = systemBars.right;
        int left = systemBars.left;
        behavior.w = top;
        boolean rtl = ViewUtils.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean paddingBottomEnabled = behavior.o;
        if (paddingBottomEnabled) {
            // When behavior.o is set, the bottom system window inset is stored in behavior.v and
            // added to the saved bottom, so repeated calls never stack insets on already inset
            // padding.
            paddingBottom = (behavior.v = visibility.getSystemWindowInsetBottom()) + bottom;
        }
        // Left and right padding swap start and end in right-to-left layouts: with start 16, end 8
        // and a left inset of 24, RTL gives paddingLeft 8 + 24 = 32 and LTR gives 16 + 24 = 40.
        if (behavior.p) {
            paddingLeft = (rtl ? end : start) + left;
        }
        if (behavior.q) {
            paddingRight = (!rtl ? end : start) + right;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginsChanged = false;
        if (behavior.s && marginLayoutParams.leftMargin != left) {
            marginLayoutParams.leftMargin = left;
            marginsChanged = true;
        }
        if (behavior.t && marginLayoutParams.rightMargin != right) {
            marginLayoutParams.rightMargin = right;
            marginsChanged = true;
        }
        if (behavior.u && marginLayoutParams.topMargin != systemBars.top) {
            marginLayoutParams.topMargin = systemBars.top;
            marginsChanged = true;
        }
        // setLayoutParams, which requests a new layout, runs only when a margin actually changed.
        if (marginsChanged) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean applyGestureInsets = sheetHolder.applyGestureInsets;
        if (applyGestureInsets) {
            behavior.m = gestureInsets.bottom;
        }
        // behavior.I() runs only when the bottom padding or the gesture inset was updated.
        if (paddingBottomEnabled || applyGestureInsets) {
            behavior.I();
        }
        // Returns the insets unchanged, so nothing is consumed here.
        return visibility;
    }

    /**
     * Also checks the context at n.O on the object in second before passing ATTACHED; the context
     * is checked but not forwarded.
     */
    public void dispatchAttached(Fragment fragment, boolean onlyRecursive) {
        E_2 fragmentManager = (E_2) this.second;
        FeroxActivity feroxActivity = fragmentManager.n.O;
        Fragment parent = fragmentManager.p;
        if (parent != null) {
            parent.j().k.dispatchAttached(fragment, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            Log2.checkNotNull("context", feroxActivity);
            callbacks.a(fragment, FragmentLifecycleState.ATTACHED);
        }
    }

    @Override
    public void log(SentryLevel level, Throwable throwable, String message, Object... args) {
        ILogger logger = (ILogger) this.first;
        if (logger != null && isEnabled(level)) {
            logger.log(level, throwable, message, args);
        }
    }

    public void dispatchCreated(Fragment fragment, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchCreated(fragment, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            io.sentry.Y_2 hub = callbacks.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.CREATED);
            // Screen tracking and the load span apply only when fragment.c0 is non-null and
            // fragment.U is set, and run after CREATED has been passed on.
            if (fragment.c0 != null && fragment.U) {
                if (hub.r().isEnableScreenTracking()) {
                    hub.s(new ScreenTrackingCallback(callbacks, 7, fragment));
                }
                WeakHashMap fragmentsWithSpans = callbacks.d;
                // A span starts only once per fragment: fragments already keyed in the WeakHashMap
                // are skipped, and weak keys let a discarded fragment drop out of the map.
                if (hub.r().isTracingEnabled() && callbacks.c && !fragmentsWithSpans.containsKey(fragment)) {
                    ValueHolder valueHolder = new ValueHolder();
                    hub.s(new io.sentry.android.fragment.c_2(valueHolder, 0));
                    // getCanonicalName is null for anonymous and local classes, so the simple name
                    // labels the span then.
                    String canonicalName = fragment.getClass().getCanonicalName();
                    if (canonicalName == null) {
                        canonicalName = fragment.getClass().getSimpleName();
                    }
                    ISpan transaction = (ISpan) valueHolder.value;
                    // Without a transaction in the holder no child span is made and nothing is
                    // stored.
                    ISpan span = transaction != null ? transaction.startChild("ui.load", canonicalName) : null;
                    if (span != null) {
                        fragmentsWithSpans.put(fragment, span);
                        span.getSpanContext().setOrigin("auto.ui.fragment");
                    }
                }
            }
        }
    }

    @Override
    public void log(SentryLevel level, String message, Throwable throwable) {
        ILogger logger = (ILogger) this.first;
        if (logger != null && isEnabled(level)) {
            logger.log(level, message, throwable);
        }
    }

    /**
     * Besides passing DESTROYED, calls callbacks.b with the fragment, as dispatchStarted does.
     */
    public void dispatchDestroyed(Fragment fragment, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchDestroyed(fragment, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.DESTROYED);
            callbacks.b(fragment);
        }
    }

    public void dispatchDetached(Fragment fragment, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchDetached(fragment, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.DETACHED);
        }
    }

    /**
     * Only tag 4 prints the two slots as lower and upper Bounds; any other tag uses Object's
     * identity form.
     */
    @Override
    public String toString() {
        switch (this.tag) {
            case 4:
                return "Bounds{lower=" + ((Bounds) this.first) + " upper=" + ((Bounds) this.second) + "}";
            default:
                return super.toString();
        }
    }

    public void dispatchPaused(Fragment fragment, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchPaused(fragment, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.PAUSED);
        }
    }

    public void dispatchPreStart(boolean onlyRecursive) {
        E_2 fragmentManager = (E_2) this.second;
        FeroxActivity feroxActivity = fragmentManager.n.O;
        Fragment parent = fragmentManager.p;
        if (parent != null) {
            parent.j().k.dispatchPreStart(true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
        }
    }

    public void dispatchPreResume(boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchPreResume(true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
        }
    }

    public void dispatchResumed(Fragment fragment, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchResumed(fragment, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.RESUMED);
        }
    }

    public void dispatchSaveInstanceState(Fragment fragment, Bundle bundle, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchSaveInstanceState(fragment, bundle, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.SAVE_INSTANCE_STATE);
        }
    }

    public void dispatchStarted(Fragment fragment, boolean onlyRecursive) {
        Fragment parent = ((E_2) this.second).p;
        if (parent != null) {
            parent.j().k.dispatchStarted(fragment, true);
        }
        for (v_2 holder : (CopyOnWriteArrayList<v_2>) this.first) {
            if (onlyRecursive) {
                holder.getClass();
            }
            SentryFragmentLifecycleCallbacks callbacks = holder.a;
            Log2.checkNotNull("fragment", fragment);
            callbacks.a(fragment, FragmentLifecycleState.STARTED);
            callbacks.b(fragment);
        }
    }

    /**
     * Stores the slots in natural order; log and isEnabled expect an ILogger in first and
     * SentryOptions in second, which this constructor can supply.
     */
    public TaggedDelegate(Object firstValue, int tag, Object secondValue) {
        this.tag = tag;
        this.first = firstValue;
        this.second = secondValue;
    }

    /**
     * Rejects null and lengths outside 1 to 32 bytes before storing anything, so a constructed
     * instance always holds a converted id in first.
     */
    public TaggedDelegate(byte[] sessionId, SessionState sessionState) {
        this.tag = 12;
        if (sessionId == null) {
            throw new IllegalArgumentException("'sessionID' cannot be null");
        } else if (sessionId.length < 1 || sessionId.length > 32) {
            throw new IllegalArgumentException("'sessionID' must have length between 1 and 32 bytes, inclusive");
        } else {
            this.first = Utils.toSessionId(sessionId);
            this.second = sessionState;
        }
    }

    /**
     * Pairs a new JsonWriter over writer in first with a Wrapper built from maxDepth in second;
     * the JSON methods and applyTo expect this layout.
     */
    public TaggedDelegate(Writer writer, int maxDepth) {
        this.tag = 26;
        this.first = new JsonWriter(writer);
        this.second = new Wrapper(maxDepth);
    }

    /**
     * URI.create reports bad syntax as IllegalArgumentException and the MalformedURLException from
     * toURL is rewrapped as one, so a bad URL surfaces as IllegalArgumentException from either
     * step.
     */
    public TaggedDelegate(String url, HashMap headers) {
        this.tag = 27;
        io.sentry.util.Objects.requireNonNull(url, "url is required");
        try {
            this.first = URI.create(url).toURL();
            this.second = headers;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Failed to compose the Sentry's server URL.", e);
        }
    }

    /**
     * The factory is given this instance, so what it builds can reach the StateOwner in first when
     * the LazyValue calls it.
     */
    public TaggedDelegate(StateOwner stateOwner) {
        this.tag = 23;
        this.first = stateOwner;
        androidx.lifecycle.E_2 factory = new androidx.lifecycle.E_2(1, this);
        this.second = new LazyValue(factory);
    }

    /**
     * Sets up loadDebugMeta: first receives its log messages and second is the loader getResources
     * searches, taken from ClassLoaderUtils.classLoaderOrDefault applied to this class's own
     * loader.
     */
    public TaggedDelegate(ILogger logger) {
        this.tag = 0;
        ClassLoader classLoader = TaggedDelegate.class.getClassLoader();
        this.first = logger;
        this.second = io.sentry.util.ClassLoaderUtils.classLoaderOrDefault(classLoader);
    }

    public TaggedDelegate(Q2 q2, Double value) {
        this.tag = 28;
        this.first = q2;
        this.second = value;
        Map emptyMap = Collections.EMPTY_MAP;
    }

    /**
     * Starts with an empty holder list that the dispatch methods iterate; second supplies p for
     * parent forwarding.
     */
    public TaggedDelegate(E_2 fragmentManager) {
        this.tag = 21;
        this.first = new CopyOnWriteArrayList<>();
        this.second = fragmentManager;
    }

    public TaggedDelegate(Runnable runnable) {
        this.tag = 3;
        this.second = new CopyOnWriteArrayList<>();
        new HashMap<>();
        this.first = runnable;
    }

    public TaggedDelegate(DataHolder dataHolder, Config config, d_2 glyphChecker) {
        this.tag = 19;
        this.first = dataHolder;
        this.second = glyphChecker;
    }

    /**
     * The SearchState starts with flags 0 and is shared by findNextFocusable and
     * isViewWithinBounds, which overwrite its bounds and flags before every test.
     */
    public TaggedDelegate(FrameState frameState) {
        this.tag = 15;
        this.first = frameState;
        SearchState searchState = new SearchState();
        searchState.flags = 0;
        this.second = searchState;
    }

    /**
     * Attaches an emoji watcher to the text field and installs a shared editable factory that is
     * created at most once.
     */
    public TaggedDelegate(EditText editText) {
        this.tag = 5;
        this.first = editText;
        EmojiWatcher emojiWatcher = new EmojiWatcher(editText);
        this.second = emojiWatcher;
        editText.addTextChangedListener(emojiWatcher);
        // Double-checked creation: the unlocked test skips the lock once the factory exists, and
        // the test inside the lock keeps two threads from both creating one.
        if (EditableFactory.instance == null) {
            synchronized (EditableFactory.lock) {
                if (EditableFactory.instance == null) {
                    EditableFactory editableFactory = new EditableFactory();
                    try {
                        // Class.forName with false looks the class up without initializing it; a
                        // failed lookup leaves watcherClass unset and the factory is still
                        // published.
                        EditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                        // the watcher class is optional; the factory works without it
                    }
                    EditableFactory.instance = editableFactory;
                }
            }
        }
        editText.setEditableFactory(EditableFactory.instance);
    }

    /**
     * Exactly one slot is set, first for an Animation here and second for an Animator below, so a
     * tag-20 instance tells which kind it holds by which slot is non-null.
     */
    public TaggedDelegate(Animation animation) {
        this.tag = 20;
        this.first = animation;
        this.second = null;
    }

    public TaggedDelegate(Animator animator) {
        this.tag = 20;
        this.first = null;
        this.second = animator;
    }

    /**
     * Builds the slots for the role picked by tag: 16 gets the map and tracked list used by the
     * recycler bookkeeping methods, 24 the tables used by decodeHex, and any other value two
     * SparseIntArrays.
     */
    public TaggedDelegate(int tag) {
        this.tag = tag;
        switch (tag) {
            case 16:
                this.first = new IndexMap();
                this.second = new TrackedList();
                return;
            case 24:
                {
                    this.first = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};
                    // All 128 slots start at -1 so characters absent from the encoding table
                    // decode as invalid; the loop then stores each encoding index at the slot
                    // named by its byte.
                    byte[] decodingTable = new byte[128];
                    this.second = decodingTable;
                    int index = 0;
                    for (int slot = 0; slot < decodingTable.length; slot++) {
                        decodingTable[slot] = -1;
                    }
                    while (true) {
                        byte[] encodingTable = (byte[]) this.first;
                        if (index >= encodingTable.length) {
                            break;
                        }
                        decodingTable[encodingTable[index]] = (byte) index;
                        index++;
                    }
                    // upper-case hex digits decode like their lower-case forms
                    decodingTable[65] = decodingTable[97];
                    decodingTable[66] = decodingTable[98];
                    decodingTable[67] = decodingTable[99];
                    decodingTable[68] = decodingTable[100];
                    decodingTable[69] = decodingTable[101];
                    decodingTable[70] = decodingTable[102];
                    return;
                }
            default:
                this.first = new SparseIntArray();
                this.second = new SparseIntArray();
                return;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the throw,
        // and the erased cast does nothing at runtime, letting the exception pass unchanged; it
        // never returns, and callers write throw sneakyThrow(e) only so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
