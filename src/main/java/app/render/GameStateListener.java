/*
 * Receives load and state pointer events on the listener's monitor and records their coordinates
 * and times in volatile static fields, while poll copies the pointer state that MouseHandler keeps
 * into per-tick snapshot fields under the handler's lock. Both event methods reset busy and call
 * Client.onInput before recording the event, and they track nesting in depth.
 */
package app.render;

import java.util.EventListener;

import engine.MouseHandler;
import events.PointerEvent;
import osrs.Client;

public final class GameStateListener implements EventListener {

   public static volatile int eventId;
   public static volatile int pendingId;
   public static volatile int activeSlot;
   public static volatile int pendingState;
   /**
    * Button class of the last state event: 4 for meta or button 2, 2 for alt or button 3,
    * otherwise 1.
    */
   public static volatile int phase;
   public static volatile long eventTime;
   public static volatile long pendingTime;
   public static int stateA;
   public static int stateB;
   public static int stateC;
   public static long stateTime;
   public static int flagA;
   public static int flagB;
   public static int flagC;
   public static long timeMark;
   public static volatile int busy;
   public static int count;
   public static int count2;
   public static volatile boolean ready;
   public static boolean paused;
   public static volatile boolean active;
   public static GameStateListener instance;
   /**
    * Nesting count of event calls on this instance; the finally blocks bring it back down even
    * when the body returns early or throws.
    */
   public int depth;
   static {
      // These start at -1 so a reader can tell that no load event has arrived yet.
      eventId = -1;
      activeSlot = -1;
      eventTime = -1L;
      instance = new GameStateListener();
   }

   public final synchronized void onLoadEvent(PointerEvent event) {
      if(this.depth == 0) {
         Client.services.urlOpener.getClass();
      }

      ++this.depth;

      try {
         if(instance != null) {
            busy = 0;
            Client.onInput();
            activeSlot = event.x;
            eventId = event.y;
            eventTime = event.time;
            return;
         }
      } finally {
         --this.depth;
      }

   }

   public final synchronized void onStateEvent(PointerEvent event) {
      if(this.depth == 0) {
         Client.services.urlOpener.getClass();
      }

      ++this.depth;

      try {
         if(instance != null) {
            byte mask = 0;
            busy = mask;
            Client.onInput();
            pendingId = event.x;
            pendingState = event.y;
            // The pending time comes from the clock at handling time, not from the event's own
            // time as in onLoadEvent.
            pendingTime = Game.currentTimeMillis();
            // Meta is tested before alt, so an event with both flags set and button 1 gives 4.
            if(!event.metaDown && event.button != 2) {
               if(!event.altDown && event.button != 3) {
                  mask = 1;
               } else {
                  mask = 2;
               }
            } else {
               mask = 4;
            }

            phase = mask;
         }
      } finally {
         --this.depth;
      }

   }

   /**
    * Copies the pointer that engine.MouseHandler keeps into this tick's snapshot (stateB, stateC,
    * stateTime: the position; flagA..C, timeMark: the last press, whose button only the tick that
    * takes it sees; stateA: the ticks since that press, 0 on its own tick, so a press is a click
    * however long the finger stays down). The tick counts as idle until the next event.
    */
   public static void poll() {
      MouseHandler handler = MouseHandler.instance;
      if(handler != null) {
         synchronized(handler) {
            // The previous position must be saved before stateB and stateC are overwritten below,
            // or it would equal the new one.
            MouseHandler.previousX = stateB;
            MouseHandler.previousY = stateC;
            stateA = MouseHandler.pressButton != 0 ? 0 : stateA + 1;
            stateB = MouseHandler.mouseX;
            stateC = MouseHandler.mouseY;
            stateTime = MouseHandler.lastMoveTime;
            flagA = MouseHandler.pressButton;
            flagB = MouseHandler.pressX;
            flagC = MouseHandler.pressY;
            timeMark = MouseHandler.pressTime;
            MouseHandler.pressButton = 0;
            ++MouseHandler.idleCycles;
         }
      }
   }
}
