/*
 * Base for a background loop that sleeps for interval milliseconds and then calls doWork,
 * repeating until stopped. start creates one thread. stop clears the running flag and waits until
 * run clears thread on its way out, so the current doWork pass finishes before stop returns.
 */
package com.cyrenia.utility;

public abstract class PeriodicWorker implements Runnable
{
    private volatile boolean running = false;
    private volatile Thread thread = null;
    /**
     * Milliseconds slept before each doWork call; it is read on every pass, so a change takes
     * effect at the next sleep.
     */
    private int interval = 10;

    protected abstract void doWork();

    public final void setInterval(int interval)
    {
        this.interval = interval;
    }

    private boolean hasThread()
    {
        return thread != null;
    }

    /** Set a thread name that shows in stack traces */
    public final boolean setThreadName(String name)
    {
        if(thread == null) return false;
        thread.setName(name);
        return true;
    }

    /** Start the worker if not already running */
    public final synchronized boolean start()
    {
        // If a thread already exists, no second thread is made and the call still reports success.
        if(hasThread()) return true;

        thread = new Thread(this);
        // Set before the thread starts so that run does not see false and exit at once.
        running = true;
        thread.start();
        return true;
    }

    public final void stop()
    {
        if(!hasThread()) return;

        running = false;
        // Polls every millisecond until run exits and nulls thread; if doWork never returns, stop
        // keeps waiting.
        try
        {
            while(hasThread()) Thread.sleep(1);
        }
        catch(InterruptedException e) { e.printStackTrace(); }
    }


    // interface Runnable
    /** Thread Main Loop */
    @Override
    public void run()
    {
        // An interrupt during sleep ends the loop the same way a stop does, and thread is still
        // cleared afterwards.
        try
        {
            while(running)
            {
                Thread.sleep(interval);
                doWork();
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }

        // release resource
        thread = null;
    }
}
