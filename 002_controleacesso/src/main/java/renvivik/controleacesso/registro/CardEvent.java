/*
 * Plain holder for a card number, status and extra value, with two kind codes.
 */
package renvivik.controleacesso.registro;

public class CardEvent {
    
    public static final int KIND_ENTRY= 1;
    public static final int KIND_EXIT= 2;

    public long cardNumber;
    
    public int status;
    
    public int extra;

}
