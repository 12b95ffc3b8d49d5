/*
 * Mutable date-and-time value held as six chars, equal when all six match and printed as plain
 * numbers.
 */
package renvivik.controleacesso.registro;

public class Timestamp {

    public char day;

    public char month;

    public char year;

    public char hour;

    public char minute;

    public char second;

    @Override
    public boolean equals(Object obj){
        if(obj == null)
            return false;

        if(!(obj instanceof Timestamp))
            return false;

        Timestamp other = (Timestamp)obj;
        if(other.day == this.day &&
            other.month == this.month &&
            other.year == this.year &&
            other.hour == this.hour &&
            other.minute == this.minute &&
            other.second == this.second)

                return true;
                return false;

    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Each of the six fields feeds the same 17-multiplier chain, matching the fields equals
        // compares.
        hash = 17 * hash + this.day;
        hash = 17 * hash + this.month;
        hash = 17 * hash + this.year;
        hash = 17 * hash + this.hour;
        hash = 17 * hash + this.minute;
        hash = 17 * hash + this.second;
        return hash;
    }


    @Override
    public String toString(){
        // Casting each char to int prints its numeric value rather than a character, with no zero
        // padding: day 1, month 2, year 3 at 4:5:6 gives 1/2/3 - 4:5:6.
        String result =  (int)day + "/" + (int)month + "/" + (int)year;
        result += " - ";
        result += (int)hour + ":" + (int)minute + ":" + (int)second + "";
        return result;
    }


}
