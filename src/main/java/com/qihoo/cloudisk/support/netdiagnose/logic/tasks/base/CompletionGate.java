/*
 * A one-shot blocking gate. begin marks a wait as pending, and await blocks until finish clears
 * it, swallowing interrupts and resuming the wait; finish also sets done and wakes every waiter.
 */
package com.qihoo.cloudisk.support.netdiagnose.logic.tasks.base;

public class CompletionGate {
    private boolean pending = false;
    private boolean done;
    public CompletionGate(){

    }

    public synchronized void begin() {
        this.pending = true;
    }

    public synchronized void await() {
        while( this.pending ){
            try {
                wait();
            } catch (InterruptedException e) {

            }
        }
    }

    public synchronized boolean isDone(){
        return this.done;
    }

    public synchronized void finish() {
        this.pending = false;
        this.done = true;
        notifyAll();
    }
}
