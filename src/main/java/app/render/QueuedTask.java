/*
 * Polls a list of work and reports when it is finished. In mode 0 the list holds TaskNode entries:
 * finished ones are removed, their parent nodes are appended and polled in turn, and the first
 * error ends the whole group. Any other mode treats the list as SequenceState songs and winds each
 * active one down in a single call.
 */
package app.render;

import java.util.ArrayList;

public final class QueuedTask extends TaskNode {
    public final ArrayList tasks;

    public final int mode;

    /**
     * Mode 1 is named "ClearRequestTask"; mode 0 and every other value are named
     * "ConcurrentMidiTask".
     */
    public QueuedTask(ArrayList tasks, int mode) {
        super(null);
        this.mode = mode;

        switch (mode) {
            case 0 :
                this.tasks = tasks;
                this.name = "ConcurrentMidiTask";
                break;

            case 1 :
                this.name = "ClearRequestTask";
                this.tasks = tasks;
                break;

            default :
                this.tasks = tasks;
                this.name = "ConcurrentMidiTask";
        }
    }

    @Override
    public final boolean isDone() {
        switch (this.mode) {
            case 0: {
                // size() is re-read on each pass, so parents appended here are checked in the same
                // call. Example: [A] with A done and parent P becomes [A, P]; removing A and
                // stepping h back leaves P at index 0 for the next pass.
                for (int h = 0; h < this.tasks.size(); h++) {
                    TaskNode task = (TaskNode) this.tasks.get(h);
                    if (task == null) {
                        this.tasks.remove(h);
                        h--;
                    }
                    else {
                        if (task.isDone()) {
                            // A failing task stops the group: its name and message become this
                            // task's error, the remaining list is cleared and the task reports
                            // done.
                            if (task.hasError) {
                                this.setError("Error in task: " + task.name + ", Error message: " + task.message);
                                this.tasks.clear();
                                return true;
                            }

                            TaskNode parent = task.parent;
                            if (parent != null) {
                                this.tasks.add(parent);
                            }

                            // Each finished task overwrites the cancelled flag, so the last one
                            // finished decides it.
                            this.cancelled = task.cancelled;
                            this.tasks.remove(h);
                            h--;
                        }
                    }
                }

                return this.tasks.isEmpty();
            }
            default: {
                if (!this.tasks.isEmpty()) {
                    for (SequenceState task : (ArrayList<SequenceState>) this.tasks) {
                        try {
                            if (!MusicQueue.activeSongs.contains(task)) {
                                continue;
                            }

                            if (task == null) {
                                MusicQueue.activeSongs.remove(task);
                                continue;
                            }

                            // The tempo is decremented before the zero test, so a tempo of 1
                            // becomes 0 and the frame is cleared and released in the same call.
                            if (task.frame != null && task.frame.tempo > 0) {
                                task.frame.tempo--;
                            }

                            if (task.frame != null && task.frame.tempo == 0) {
                                task.frame.clearSequence();
                                task.frame.releaseAll();
                                task.frame.setTempo(0);
                            }

                            MusicQueue.sendSongEvent(task.sequenceId);
                            MusicQueue.activeSongs.remove(task);
                        }
                        catch (Exception ex) {
                            Game.reportError(null, ex);
                            this.setError(ex.getMessage());
                            MusicQueue.activeSongs.clear();
                            return true;
                        }
                    }
                }

                // This mode finishes after one pass, whatever the songs did.
                return true;
            }

        }
    }
}
