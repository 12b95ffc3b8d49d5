/*
 * Mutable hour and minute pair, 23:59 by default, equal when both fields match.
 */
package renvivik.controleacesso.registro;

public class HourMinute {
    public char hour = 23;
    public char minute = 59;

    @Override
    public boolean equals(Object obj) {
       if(obj == null)
           return false;
       if(!(obj instanceof HourMinute))
           return false;
       HourMinute other = (HourMinute)obj;
       if(other.hour == this.hour && other.minute == this.minute)
           return true;
       return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // For the default 23:59: 3*89+23 = 290, then 290*89+59 = 25869.
        hash = 89 * hash + this.hour;
        hash = 89 * hash + this.minute;
        return hash;
    }

}
