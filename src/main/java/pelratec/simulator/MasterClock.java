package pelratec.simulator;

/**
 * This class represents the communal master clock for the simulation. The master clock
 * counts the number of clockticks (tenths of seconds) that have passed.
 *
 * The textual representation rolls over after 24:00:00.0 hours.
 */
public class MasterClock {

    /** Clockticks that have passed by. */
    private int fClockticks;

    /**
     * Constructs a MasterClock object set to 0 clockticks.
     */
    public MasterClock() {
        fClockticks = 0;
    }

    /**
     * Sets the hours, minutes, seconds, and 10th seconds on the master clock.
     *
     * @param Hours                 Elapsed number of hours.
     * @param Minutes               Elapsed number of minutes.
     * @param Seconds               Elapsed number of seconds.
     * @param TenthsOfSeconds       Elapsed number of 10th seconds.
     */
    public void set(int Hours, int Minutes, int Seconds, int TenthsOfSeconds) {
        // Example: 1 h 2 min 3 s 4 tenths gives 4+30+1200+36000 = 37234 ticks. Parts need not be
        // normalized; 90 minutes adds 54000. The int overflows after about 2485 days of ticks.
        fClockticks = TenthsOfSeconds+Seconds*10+Minutes*10*60+Hours*10*60*60;
    }

    /**
     * Sets the master clock to a specific number of clockticks.
     *
     * @param Clockticks    Total number of clockticks that have passed by.
     */
    public void set(int Clockticks) {
        fClockticks = Clockticks;
    }

    /**
     * Returns the number of ticks that have passed by.
     *
     * @return The number of ticks that have passed by.
     */
    public int get() {
        return fClockticks;
    }

    /**
     * Translates the master clock time to a textual time string.
     *
     * @param Clockticks    Clockticks in time.
     * @return The translated text for the given clock ticks.
     */
    public static String translate(int Clockticks) {
        // Wraps at 864000 ticks (24 h), so hours are always two digits. 37234 gives "01:02:03.4".
        // A negative tick count leaves negative remainders and yields malformed text.
        Clockticks = (Clockticks%(24*60*60*10));
        int Hours = Clockticks/(60*60*10);
        Clockticks = (Clockticks%(60*60*10));
        int Minutes = Clockticks/(60*10);
        Clockticks = (Clockticks%(60*10));
        int Seconds = Clockticks/10;
        Clockticks = (Clockticks%10);
        int TenthsOfSeconds = Clockticks;
        String TimeString = "";
        if (Hours < 10) {
            TimeString = "0";
        }
        TimeString += (String.valueOf(Hours)+":");
        if (Minutes < 10) {
            TimeString += "0";
        }
        TimeString += (String.valueOf(Minutes)+":");
        if (Seconds < 10) {
            TimeString += "0";
        }
        TimeString += (String.valueOf(Seconds)+"."+String.valueOf(TenthsOfSeconds));
        return TimeString;
    }

    /**
     * Advances the master clock.
     */
    public void advance() {
        // One call is one tenth of a second.
        fClockticks++;
    }

}
