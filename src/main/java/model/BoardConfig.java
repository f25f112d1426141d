/*
 * Mutable holder whose public fields are written and read directly; the defaults describe an
 * observer with no seat and a 100-fold chip range until the game message fills it.
 */
package model;

/**
 * Settings of the game at the table, filled from the server's "game" message and shared by the
 * table screen, the board and the chip bar.
 */
public class BoardConfig {
    /** Own seat, -1 while observing. */
    public int position = -1;
    public long baseBet;
    /** The chip bar offers chips from baseBet up to baseBet * maxBetMultiplier. */
    public long maxBetMultiplier = 100;
    public long timeout;
    /** 1 without track, 2 with track (OptionsController.GAME_TYPE ordinal). */
    public int type;
    /** Seat state; bets are taken only in mode 2. */
    public int mode;
    public long totalBet;
    public boolean hasPassword;
    public String password;
    /** Wheel order (single zero) from index 2; slot i + 138 is the track spot of trackNumbers[i]. */
    public int[] trackNumbers = {-1, -1, 0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10,
            5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};
}
