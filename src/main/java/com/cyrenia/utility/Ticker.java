package com.cyrenia.utility;

/**
 * Calls back its listener periodically on a background thread.
 */
public final class Ticker implements Runnable
{
    private volatile boolean running = false;
    private volatile Thread thread = null;
    private int interval = 10;
    private LayeredCanvas listener;

    // interface Runnable
    /** Thread Main Loop */
    @Override
    public final void run()
    {
        try
        {
            while(running && thread == Thread.currentThread())
            {
                // The first callback comes one interval after start, and callbacks run on this
                // thread, not the Swing event thread.
                Thread.sleep(interval);
                // communicate back with owner
                listener.updateColors();
            }
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }

        // release resource
        synchronized(this)
        {
            if(thread == Thread.currentThread())
                thread = null;
        }
    }

    public Ticker(LayeredCanvas listener)
    {
        this.listener = listener;
    }

    // the argument is ignored; the interval is fixed
    public final void setInterval(int interval)
    {
        // 1000 / 30 truncates to 33 ms, about 30 ticks per second.
        this.interval = 1000 / 30;
    }

    /** Set a thread name that shows in stack traces */
    public final boolean setThreadName(String name)
    {
        // The name can only be set once start() has created the thread.
        if(thread == null)
            return false;

        thread.setName(name);
        return true;
    }

    /** Start ticking if not already running */
    public final synchronized boolean start()
    {
        // Already running counts as success.
        if(thread != null)
            return true;

        thread = new Thread(this);
        thread.setDaemon(true);
        running = true;
        thread.start();
        return true;
    }

    /** Stop ticking; the thread ends after its current interval */
    public final synchronized void stop()
    {
        running = false;
        thread = null;
    }
}
