/*
 * Keeps a small pool of model instances so concurrent detections each get their own. acquire marks
 * a free instance busy, release clears its flag by identity, and releaseAll tears every instance
 * down. These three methods are synchronized on the pool, so only one thread at a time changes the
 * slots and busy flags.
 */
package app.detect;

import android.content.Context;

// Hands out up to three model instances, each to one caller at a time.
public class ModelPool {

    public j.g.e.a.a primaryNet = null, secondaryNet = null, tertiaryNet = null;
    public boolean primaryBusy = false, secondaryBusy = false, tertiaryBusy = false;

    /**
     * Capacity fills slots in order: 2 creates primary and secondary, anything above 3 still
     * creates three, and 0 or less creates none, so acquire then always returns null. An exception
     * stops filling and leaves the later slots null.
     */
    public ModelPool(Context context, boolean ssd, int capacity) {
        try {
            if (capacity >= 1) {
                primaryNet = createNet(context, ssd);
            }
            if (capacity >= 2) {
                secondaryNet = createNet(context, ssd);
            }
            if (capacity >= 3) {
                tertiaryNet = createNet(context, ssd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final j.g.e.a.a createNet(Context context, boolean ssd) {
        if (ssd) {
            return new j.g.e.a.a(context.getAssets(), "");
        } else {
            return new j.g.e.a.a(context.getAssets(), "");
        }
    }

    public synchronized j.g.e.a.a acquire() {
        // Slots are tried in a fixed order, so under light load the primary instance does most of
        // the work.
        if (primaryNet != null && !primaryBusy) {
            primaryBusy = true;
            return primaryNet;
        }
        if (secondaryNet != null && !secondaryBusy) {
            secondaryBusy = true;
            return secondaryNet;
        }
        if (tertiaryNet != null && !tertiaryBusy) {
            tertiaryBusy = true;
            return tertiaryNet;
        }
        return null;
    }

    public synchronized void release(j.g.e.a.a net) {
        if (net == primaryNet) {
            primaryBusy = false;
        }
        if (net == secondaryNet) {
            secondaryBusy = false;
        }
        if (net == tertiaryNet) {
            tertiaryBusy = false;
        }
    }

    /**
     * Calls b() on each slot and then nulls it, so later acquire calls return null.
     */
    public synchronized void releaseAll() {
        if (primaryNet != null) {
            primaryNet.b();
            primaryNet = null;
        }
        if (secondaryNet != null) {
            secondaryNet.b();
            secondaryNet = null;
        }
        if (tertiaryNet != null) {
            tertiaryNet.b();
            tertiaryNet = null;
        }
    }
}
