/*
 * Mutable time window with a day field and a kind. Equality and hashing use days, start and end
 * but not kind, so two schedules differing only in kind are equal.
 */
package renvivik.controleacesso.registro;

public class Schedule {
    /**
     * Instance constants, one per bit of the low byte from 0x80 down to 0x1.
     */
    public final int MASK_128 = 0x80;
    public final int MASK_64 = 0x40;
    public final int MASK_32 = 0x20;
    public final int MASK_16 = 0x10;
    public final int MASK_8 = 0x8;
    public final int MASK_4 = 0x4;
    public final int MASK_2 = 0x2;
    public final int MASK_1 = 0x1;

    public char days;
    public HourMinute start = new HourMinute();
    public HourMinute end = new HourMinute();
    public char kind = 0;

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;

        if(!(obj instanceof Schedule))
            return false;

        Schedule other = (Schedule)obj;
        if(other.days == this.days &&
             other.start.equals(this.start) &&
             other.end.equals(this.end))
            return true;

        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + this.days;
        // The null checks let hashCode work with a missing start or end.
        hash = 97 * hash + (this.start != null ? this.start.hashCode() : 0);
        hash = 97 * hash + (this.end != null ? this.end.hashCode() : 0);
        return hash;
    }

}
