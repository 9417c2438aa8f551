/*
 * Console helpers for tracing: a shared nesting counter printed on each enter and exit, a
 * nanosecond timer, plain printing and a sleep.
 */
package com.cyrenia.utility;

public final class DebugTrace
{
    private static int depth = 0;

    public static synchronized void enter()
    {
        depth++;
        System.out.println("start " + depth);
    }

    public static synchronized void exit()
    {
        depth--;
        System.out.println("exit " + depth);

        // Reaching depth zero ends the whole JVM, so enter and exit calls must pair up and the
        // outermost exit terminates the program.
        if(depth == 0)
        {
            System.out.println("*** exit ***");
            System.exit(0);
        }
    }

    private static long t;

    public static long markTime()
    {
        t = System.nanoTime();
        return t;
    }

    static public void printElapsed(long t)
    {
        long n = (System.nanoTime() - t);
        // Converts nanoseconds to milliseconds: 2,500,000 ns prints 2.5 ms.
        System.out.println(((double)n / 1000000.0) + " ms");
    }

    static public void print(String s)
    {
        System.out.println(s);
    }

    static public void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            // An interrupt prints the stack trace and returns early.
            e.printStackTrace();
        }
    }
}
