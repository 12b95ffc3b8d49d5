/*
 * Mutable record of one card read with its time and status fields; toString gives one tab-indented
 * line per field and leaves out reserved.
 */
package renvivik.controleacesso.registro;

public class AccessRecord{

    public long cardNumber;
    public Timestamp time = new Timestamp();
    public int status;
    public int extended;
    public int reserved;

    @Override
    public String toString(){
        String result = "";
        result += "\tCard_no: " + cardNumber + '\n';
        result += "\tTime: " + time.toString() + '\n';
        result += "\tStatus: " + status + '\n';
        result += "\tExtended: " + extended + '\n';

        return result;
    }
}
