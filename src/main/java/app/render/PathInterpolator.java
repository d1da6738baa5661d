/*
 * Moves a point and a 2048-unit angle from startPoint to endPoint between startTime and endTime.
 * interpolate writes the state for a given time into target and reports whether the end has been
 * reached.
 */
package app.render;

import osrs.Client;

public final class PathInterpolator extends Game {
    
    public static final int viewOffset = Client.offsetBase + 3;

    public final Offset startPoint = new Offset();
    public final Offset endPoint = new Offset();
    public int startTime = 0;
    public int endTime = 0;
    
    public final boolean interpolate(Offset target, double time) {
        
        // An empty or reversed time range snaps target to endPoint and counts as finished.
        if (this.startTime >= this.endTime) {
            target.copyFrom(this.endPoint);
            return true;
        } else {
            
            // Progress is clamped to 0..1, so times before startTime give startPoint and times
            // after endTime give endPoint.
            double progress = (time - (double) this.startTime) / (double) (this.endTime - this.startTime);
            
            if (progress < 0.0D) {
                progress = 0.0D;
            }
            
            if (progress > 1.0D) {
                progress = 1.0D;
            }
            
            int x = this.startPoint.x + (int) ((double) (this.endPoint.x - this.startPoint.x) * progress);
            int y = this.startPoint.y + (int) ((double) (this.endPoint.y - this.startPoint.y) * progress);
            
            target.x = x;
            target.y = y;
            
            // Take the shorter way around the 2048-unit circle
            int delta = (this.endPoint.x1 - this.startPoint.x1 & 2047) > 1024 ? -(2048 - (this.endPoint.x1 - this.startPoint.x1 & 2047)) : this.endPoint.x1 - this.startPoint.x1 & 2047;
            
            // For start 2000 and end 100, the masked difference is 148. At progress 0.5 the angle
            // becomes 2000 + 74 = 2074, and 2074 & 2047 = 26.
            target.x1 = this.startPoint.x1 + (int) ((double) delta * progress) & 2047;
            
            return progress >= 1.0D;
        }
    }

}
