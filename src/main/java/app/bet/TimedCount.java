/*
 * Holds a long time value and an int count as public mutable fields.
 */
package app.bet;

public class TimedCount {
    public long time;
    public int count;
}
