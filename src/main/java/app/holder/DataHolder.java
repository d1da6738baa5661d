/*
 * Holds four untyped fields whose meaning is fixed by the constructor or initializer that filled
 * them, and serves several unrelated jobs from them: a capped task scheduler guarded by a lock,
 * slot tables of texts, values, regions and labels parsed from packet opcodes, a depth-first
 * dependency sort, cached wrappers for action modes and menus, record encryption with a trailing
 * MAC, unlinking of node lists, and a codepoint buffer built from flat metadata. Every method
 * casts the fields to the types it expects, so each method only works on an instance built by the
 * matching constructor. For example, kind 8 fills all four fields with lists for the packet
 * tables, while the executor constructors put the executor in store, a lock in table and options
 * in logger.
 */
package app.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import io.sentry.U1_2;
import io.sentry.V1_2;
import io.sentry.b0;
import io.sentry.ISentryLifecycleToken;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import actionmode.ActionModeBase;
import actionmode.ActionModeWrapper;
import util.FixedMath;
import cipher.ByteCipher;
import collection.ArrayKeyedMap;
import collection.KeyedMap;
import collection.LongKeyedArray;
import flatbuf.FlatTable;
import menu.InternalMenu;
import menu.WrappedMenu;
import menu.WrappedMenuItem;
import metadata.MetadataTable;
import pool.ObjectPool;
import app.render.LabelledRegion;
import app.render.LinkNode;
import app.render.LinkedTile;
import app.render.NamedRegion;
import app.render.NamedValue;
import app.render.NodeList;
import app.render.OptionalText;
import app.render.PacketBuffer;
import app.render.ParsedScript;
import app.render.TypeRecord;
import support.MenuItemSupport;
import tasks.PacketTask;

public final class DataHolder implements RecordCipher, b0 {
   /**
    * store, table, index and logger change type per initialization; each method's casts show which
    * layout it needs, and a mismatched layout fails with a ClassCastException.
    */
   public Object store;
   public Object table;
   public Object index;
   public Object logger;

   public DataHolder(Object store, Object table, Object index, Object logger) {
      this.store = store;
      this.table = table;
      this.index = index;
      this.logger = logger;
   }

   /**
    * position is zero-based and the output is one-based, so (0, "a") gives "1: a" and (4, null)
    * gives "5: TEST".
    */
   public static final String formatLine(int position, String text) {
      if (text == null) {
         return position + 1 + ": TEST";
      }
      return position + 1 + ": " + text;
   }

   /**
    * table is read as a list of groups, each a list of NamedValue filled by readEntry; a group
    * index past the end, a null group or a position past the group's size yields -1.
    */
   public int getValueAt(int group, int position) {
      ArrayList groups = (ArrayList)this.table;
      if (group < groups.size()) {
         ArrayList values = (ArrayList)groups.get(group);
         if (values != null && position < values.size()) {
            return ((NamedValue)values.get(position)).value;
         }
      }

      return -1;
   }

   /**
    * First walks the script list in store, unlinking each script whose flag is set and marking its
    * definition inactive; unflagged scripts stay linked. Then every tile in logger is unlinked
    * without any condition, and the method returns when the tile list runs out.
    */
   public void resetAll() {
      NodeList scripts = (NodeList)this.store;
      LinkNode node = scripts.takeFirst();
      while (true) {
         ParsedScript script = (ParsedScript)node;
         if (script == null) {
            break;
         }
         if (script.flag) {
            script.unlink();
            script.def.active = false;
         }
         node = scripts.takeNext();
      }

      NodeList tiles = (NodeList)this.logger;
      LinkNode next = tiles.takeFirst();
      while (true) {
         LinkNode tile = (LinkedTile)next;
         if (tile == null) {
            return;
         }
         tile.unlink();
         next = tiles.takeNext();
      }
   }

   /**
    * The three caller-supplied opcodes pick the record layout, but the fixed range 30..34 is
    * tested first, so a caller opcode inside that range is read as a slot text. Opcode 32, for
    * example, stores its string in text slot 2.
    */
   public void readEntry(PacketBuffer buffer, int opcode, int valueOpcode, int regionOpcode, int labelOpcode) {
      // Opcodes 30..34 carry the texts for slots 0..4
      if (opcode >= 30 && opcode <= 34) {
         int slot = opcode - 30;
         String text = buffer.readString();
         // A text equal to "Hidden" in any letter case is skipped, which leaves the slot's
         // previous text, or its absence, unchanged.
         if (!text.equalsIgnoreCase("Hidden")) {
            this.putText(slot, text);
         }
         return;
      }

      if (opcode == valueOpcode) {
         int group = buffer.readUnsignedByte();
         int value = buffer.readUnsignedByte();
         String text = buffer.readString();
         ArrayList groups = (ArrayList)this.table;

         // Pads the group list with empty lists up to the group index; with 1 group and group 3,
         // lists 1, 2 and 3 are added. Values are appended, so a repeated value record adds a
         // second entry.
         for (int size = groups.size(); size <= group; ++size) {
            groups.add(new ArrayList());
         }

         ArrayList values = (ArrayList)groups.get(group);
         NamedValue namedValue = new NamedValue(text);
         namedValue.value = value;
         values.add(namedValue);
         return;
      }

      if (opcode == regionOpcode) {
         // Field order on the wire is byte, two unsigned shorts, two ints, then a string; the
         // region is appended to its slot's list in index, and findMatch scans that list in this
         // order.
         int slot = buffer.readUnsignedByte();
         int left = buffer.readUnsignedShort();
         int top = buffer.readUnsignedShort();
         int right = buffer.readInt();
         int bottom = buffer.readInt();
         String text = buffer.readString();
         ArrayList slots = (ArrayList)this.index;

         for (int size = slots.size(); size <= slot; ++size) {
            slots.add(new ArrayList());
         }

         ((ArrayList)slots.get(slot)).add(new NamedRegion(left, top, right, bottom, text));
         return;
      }

      if (opcode == labelOpcode) {
         int slot = buffer.readUnsignedByte();
         int key = buffer.readUnsignedShort();
         int first = buffer.readUnsignedShort();
         int second = buffer.readUnsignedShort();
         int low = buffer.readInt();
         int high = buffer.readInt();
         String text = buffer.readString();
         ArrayList slots = (ArrayList)this.logger;

         // Label slots are padded with null rather than empty maps, so the map for a slot is only
         // created when its first label arrives.
         for (int size = slots.size(); size <= slot; ++size) {
            slots.add(null);
         }

         HashMap labels = (HashMap)slots.get(slot);
         if (labels == null) {
            labels = new HashMap<>();
            slots.set(slot, labels);
         }

         // Each key holds its own list, so several labels under one key are kept in arrival order.
         if (!labels.containsKey(key)) {
            labels.put(key, new ArrayList<>());
         }

         ((ArrayList)labels.get(key)).add(new LabelledRegion(first, second, low, high, text));
      }
   }

   /**
    * Depth-first topological sort over the edge lists stored in table: each node is appended to
    * result only after all nodes it points to. result also serves as the done set, and visiting
    * holds the current path, so meeting a node already on that path means a cycle. With A pointing
    * to B and B to A, on(A) descends to B, which reaches A again while A is still in visiting and
    * throws.
    */
   public void on(Object node, ArrayList result, HashSet visiting) {
      if (result.contains(node)) {
         return;
      }
      if (visiting.contains(node)) {
         throw new RuntimeException("This graph contains cyclic dependencies");
      }
      visiting.add(node);
      ArrayList edges = (ArrayList)((KeyedMap)this.table).getOrDefault(node, null);
      if (edges != null) {
         int size = edges.size();
         for (int i = 0; i < size; ++i) {
            this.on(edges.get(i), result, visiting);
         }
      }
      visiting.remove(node);
      result.add(node);
   }

   /**
    * Wrappers are matched by identity on the wrapped mode through a linear scan; a new wrapper
    * built with the Context in table is appended, so later calls for the same mode return the same
    * object.
    */
   public ActionModeWrapper getOrCreateWrapper(ActionModeBase mode) {
      ArrayList wrappers = (ArrayList)this.index;
      int size = wrappers.size();

      for (int i = 0; i < size; ++i) {
         ActionModeWrapper wrapper = (ActionModeWrapper)wrappers.get(i);
         if (wrapper != null && wrapper.wrapped == mode) {
            return wrapper;
         }
      }

      ActionModeWrapper wrapper = new ActionModeWrapper((Context)this.table, mode);
      wrappers.add(wrapper);
      return wrapper;
   }

   /**
    * The whole record, MAC included, is run through the cipher in table, and the last macLength
    * bytes are then compared in constant time with a MAC computed over the decrypted payload. With
    * length 36 and a 20-byte MAC, bytes 0..15 are the payload and 16..35 the MAC. Reading uses
    * table and logger, while encrypt uses store and index, so the two directions keep separate
    * state.
    */
   @Override
   public byte[] decrypt(long sequence, short type, byte[] data, int length) throws IOException {
      int macSize = ((FrameState)this.logger).macLength;
      if (length < macSize) {
         throw new Decoder((short)50, null);
      }

      int dataLength = length - macSize;
      byte[] plain = new byte[length];
      ((ByteCipher)this.table).process(data, 0, length, plain, 0);
      if (!FixedMath.constantTimeEquals(FixedMath.copyOfRange(plain, dataLength, length), ((FrameState)this.logger).calculate(sequence, type, plain, 0, dataLength))) {
         throw new Decoder((short)20, null);
      }
      return FixedMath.copyOfRange(plain, 0, dataLength);
   }

   /**
    * The lock in table is held across shutdown so isClosed cannot observe a half-finished
    * shutdown. An executor already shut down is left alone; otherwise running tasks get
    * timeoutMillis to finish before shutdownNow, and an interrupt forces shutdownNow and restores
    * the thread's interrupt flag.
    */
   @Override
   public void g(long timeoutMillis) {
      ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor)this.store;
      ISentryLifecycleToken token = ((io.sentry.util.AutoClosableReentrantLock)this.table).acquire();
      try {
         if (!executor.isShutdown()) {
            executor.shutdown();
            try {
               if (!executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
                  executor.shutdownNow();
               }
            } catch (InterruptedException interrupted) {
               executor.shutdownNow();
               Thread.currentThread().interrupt();
            }
         }
      } catch (Throwable failure) {
         // The lock token is closed on the failure path too, with any failure from closing
         // attached as suppressed, so the lock is released however the body exits.
         try {
            token.close();
         } catch (Throwable closeFailure) {
            failure.addSuppressed(closeFailure);
         }
         throw failure;
      }
      token.close();
   }

   /**
    * The MAC is computed over the plaintext, then payload and MAC go through the same cipher in
    * store, back to back, so the MAC lands right after the payload in an output sized length plus
    * macLength.
    */
   @Override
   public byte[] encrypt(long sequence, short type, byte[] data, int offset, int length) throws IOException {
      byte[] output = new byte[length + ((FrameState)this.index).macLength];
      ByteCipher cipher = (ByteCipher)this.store;
      cipher.process(data, offset, length, output, 0);
      byte[] mac = ((FrameState)this.index).calculate(sequence, type, data, offset, length);
      cipher.process(mac, 0, mac.length, output, length);
      return output;
   }

   /**
    * Returns the text of the first region in the slot whose computed value falls within its
    * bounds, otherwise the slot's base text, and null when the slot is out of range or has no
    * text. A null values array skips the region scan and gives the base text. A region with bounds
    * 2 and 5 matches computed values 2 through 5.
    */
   public String findMatch(int[] values, int slot) {
      ArrayList texts = (ArrayList)this.store;
      ArrayList regions = (ArrayList)this.index;
      if (slot >= 0 && slot < texts.size()) {
         OptionalText text = (OptionalText)texts.get(slot);
         if (text != null) {
            if (values != null && slot < regions.size()) {
               int size = regions.size();
               int match = -1;
               if (slot < size) {
                  ArrayList slotRegions = (ArrayList)regions.get(slot);
                  if (slotRegions != null) {
                     for (int i = 0; i < slotRegions.size(); ++i) {
                        NamedRegion region = (NamedRegion)slotRegions.get(i);
                        int top = region.chunkY;
                        int value;
                        // 65535 means the value is read directly instead of through a type record
                        if (top != 65535) {
                           // The raw value is shifted right by the record's typeValue and then
                           // masked with the powersOfTwo entry at flags minus typeValue, so only
                           // that bit span of the group's value is compared.
                           TypeRecord record = TypeRecord.load(top);
                           int raw = values[record.groupId];
                           int[] masks = TypeRecord.powersOfTwo;
                           int flags = record.flags;
                           int typeValue = record.typeValue;
                           value = raw >> typeValue & masks[flags - typeValue];
                        } else {
                           value = values[region.chunkX];
                        }

                        if (value >= region.chunkZ && value <= region.right) {
                           match = i;
                           break;
                        }
                     }
                  }
               }

               if (match >= 0) {
                  return ((NamedRegion)((ArrayList)regions.get(slot)).get(match)).text;
               }
            }

            return text.text;
         }
      }

      return null;
   }

   /**
    * The shutdown flag is read under the same lock that g holds while shutting down.
    */
   @Override
   public boolean isClosed() {
      ISentryLifecycleToken token = ((io.sentry.util.AutoClosableReentrantLock)this.table).acquire();

      boolean shutdown;
      try {
         shutdown = ((ScheduledThreadPoolExecutor)this.store).isShutdown();
      } catch (Throwable failure) {
         try {
            token.close();
         } catch (Throwable closeFailure) {
            failure.addSuppressed(closeFailure);
         }

         throw failure;
      }

      token.close();
      return shutdown;
   }

   /**
    * Slots padded with null and texts built from a null string do not count, so a table holding
    * only padding reports no entries.
    */
   public boolean hasEntries() {
      ArrayList texts = (ArrayList)this.store;

      for (int i = 0; i < texts.size(); ++i) {
         if (texts.get(i) != null && ((OptionalText)texts.get(i)).text != null) {
            return true;
         }
      }

      return false;
   }

   /**
    * Both the mode and the item are translated into framework types before the callback in store
    * sees them, and the mode goes through the same wrapper cache as onCreateActionMode.
    */
   public boolean onMenuItemClicked(ActionModeBase mode, MenuItem item) {
      return ((ActionMode.Callback)this.store).onActionItemClicked(this.getOrCreateWrapper(mode), new WrappedMenuItem((Context)this.table, (MenuItemSupport)item));
   }

   /**
    * This submission goes straight to the executor and skips the 271-task cap that submit and n
    * apply.
    */
   @Override
   public void m() {
      ((ScheduledThreadPoolExecutor)this.store).submit(new PacketTask(11, this));
   }

   /**
    * A task is scheduled only while fewer than 271 tasks wait in the queue; otherwise a warning is
    * logged when options are present, and a V1_2 is returned in place of a scheduled future.
    */
   @Override
   public Future n(Runnable runnable, long delayMillis) {
      ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor)this.store;
      if (executor.getQueue().size() < 271) {
         return executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
      }

      SentryOptions options = (SentryOptions)this.logger;
      if (options != null) {
         options.getLogger().log(SentryLevel.WARNING, "Task " + runnable + " rejected from " + executor);
      }

      return new V1_2();
   }

   /**
    * Wrapped menus are cached in the logger map under the original menu, so repeated calls with
    * one menu reuse one WrappedMenu.
    */
   public boolean onCreateActionMode(ActionModeBase mode, Menu menu) {
      ActionMode.Callback callback = (ActionMode.Callback)this.store;
      ActionModeWrapper wrapper = this.getOrCreateWrapper(mode);
      KeyedMap menus = (KeyedMap)this.logger;
      Menu wrappedMenu = (Menu)menus.getOrDefault(menu, null);
      if (wrappedMenu == null) {
         wrappedMenu = new WrappedMenu((Context)this.table, (InternalMenu)menu);
         menus.put(menu, wrappedMenu);
      }

      return callback.onCreateActionMode(wrapper, wrappedMenu);
   }

   /**
    * Scripts added here are the ones resetAll later walks and unlinks.
    */
   public void addScript(ParsedScript script) {
      ((NodeList)this.store).add(script);
   }

   /**
    * A negative slot is ignored. Otherwise the list is padded with nulls and the slot is
    * overwritten, so slot 2 on an empty list gives [null, null, text].
    */
   public void putText(int slot, String text) {
      ArrayList texts = (ArrayList)this.store;
      if (slot >= 0) {
         for (int size = texts.size(); size <= slot; ++size) {
            texts.add(null);
         }

         texts.set(slot, new OptionalText(text));
      }
   }

   /**
    * Applies the same 271-task queue cap and warning as n, but runs the task without delay.
    */
   @Override
   public Future submit(Runnable runnable) {
      ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor)this.store;
      if (executor.getQueue().size() < 271) {
         return executor.submit(runnable);
      }

      SentryOptions options = (SentryOptions)this.logger;
      if (options != null) {
         options.getLogger().log(SentryLevel.WARNING, "Task " + runnable + " rejected from " + executor);
      }

      return new V1_2();
   }

   public DataHolder(int kind) {
      this.initByKind(kind);
   }

   public DataHolder(ScheduledThreadPoolExecutor executor, SentryOptions options) {
      this.initWith(executor, options);
   }

   /**
    * Builds a single-thread scheduled executor for the scheduler layout.
    */
   public DataHolder(SentryOptions options) {
      this(new ScheduledThreadPoolExecutor(1, new io.sentry.I_2(1)), options);
   }

   /**
    * Builds a char buffer with two chars per metadata entry and passes each entry to the object in
    * index. The buffer size and the loop count both come from the length of the vector at field 6,
    * so each entry i writes chars i*2 and i*2+1. A zero field offset is treated as an absent field
    * and gives a length of 0.
    */
   public DataHolder(Typeface typeface, MetadataTable metadata) {
      this.logger = typeface;
      this.store = metadata;
      this.index = new androidx.emoji2.text.r_2(1024);

      // Size of the metadata vector decides the size of the codepoint buffer
      int listOffset = metadata.offset(6);
      int capacity;
      if (listOffset != 0) {
         int position = listOffset + metadata.position;
         int vector = ((ByteBuffer)metadata.buffer).getInt(position) + position;
         capacity = ((ByteBuffer)metadata.buffer).getInt(vector);
      } else {
         capacity = 0;
      }

      this.table = new char[capacity * 2];

      int countOffset = metadata.offset(6);
      int count;
      if (countOffset != 0) {
         int position = countOffset + metadata.position;
         int vector = ((ByteBuffer)metadata.buffer).getInt(position) + position;
         count = ((ByteBuffer)metadata.buffer).getInt(vector);
      } else {
         count = 0;
      }

      for (int i = 0; i < count; ++i) {
         androidx.emoji2.text.n_2 item = new androidx.emoji2.text.n_2(this, i);
         FlatTable entry = item.b();
         int idOffset = entry.offset(4);
         // Character.toChars fills both chars for a supplementary codepoint but only the first for
         // one in the basic plane, leaving the second char zero.
         Character.toChars(idOffset != 0 ? ((ByteBuffer)entry.buffer).getInt(idOffset + entry.position) : 0, (char[])this.table, i * 2);

         FlatTable lengthEntry = item.b();
         int lengthOffset = lengthEntry.offset(16);
         int codepointCount;
         if (lengthOffset != 0) {
            int position = lengthOffset + lengthEntry.position;
            int vector = ((ByteBuffer)lengthEntry.buffer).getInt(position) + position;
            codepointCount = ((ByteBuffer)lengthEntry.buffer).getInt(vector);
         } else {
            codepointCount = 0;
         }

         // Receives the message and the condition that the entry's vector at field 16 is
         // non-empty; that same vector length gives the end index passed below.
         io.sentry.config.a_2.q("invalid metadata codepoint length", codepointCount > 0);
         androidx.emoji2.text.r_2 root = (androidx.emoji2.text.r_2)this.index;
         FlatTable endEntry = item.b();
         int endOffset = endEntry.offset(16);
         int end;
         if (endOffset != 0) {
            int position = endOffset + endEntry.position;
            int vector = ((ByteBuffer)endEntry.buffer).getInt(position) + position;
            end = ((ByteBuffer)endEntry.buffer).getInt(vector);
         } else {
            end = 0;
         }

         root.a(item, 0, end - 1);
      }
   }

   /**
    * Only store is set; the other three fields stay null.
    */
   public DataHolder(io.sentry.android.core.y_2 source) {
      this.store = source;
      this.table = null;
      this.index = null;
      this.logger = null;
   }

   public DataHolder() {
   }

   /**
    * Kind 4 is the scheduler layout without options, so rejected tasks are not logged. Kind 8 is
    * the list layout that readEntry, findMatch and hasEntries use. Kind 11 puts a KeyedMap in
    * table for the dependency sort. Any other kind fills the fields with keyed maps and sparse
    * arrays.
    */
   private void initByKind(int kind) {
      switch (kind) {
         case 4:
            this.initWith(new ScheduledThreadPoolExecutor(1, new io.sentry.I_2(1)), null);
            return;
         case 8:
            this.store = new ArrayList<>();
            this.table = new ArrayList<>();
            this.index = new ArrayList<>();
            this.logger = new ArrayList<>();
            return;
         case 11:
            this.store = new ObjectPool(10);
            this.table = new KeyedMap();
            this.index = new ArrayList<>();
            this.logger = new HashSet<>();
            return;
         default:
            this.store = new ArrayKeyedMap();
            this.table = new SparseArray<>();
            this.index = new LongKeyedArray();
            this.logger = new ArrayKeyedMap();
            return;
      }
   }

   /**
    * The lock goes in table for g and isClosed, and options may be null, in which case rejected
    * tasks are dropped without a warning.
    */
   private void initWith(ScheduledThreadPoolExecutor executor, SentryOptions options) {
      this.table = new io.sentry.util.AutoClosableReentrantLock();
      this.index = new U1_2(0);
      this.store = executor;
      this.logger = options;
   }
}
