/*
 * Mutable card record whose identity is the card number alone. equals, hashCode and compareTo look
 * only at cardNumber, so entries differing in other fields count as the same card in sets, maps
 * and sorting.
 */
package renvivik.controleacesso.registro;

public class CardEntry implements Cloneable, Comparable{

    
    public static final int FLAG_16 = BitFlags.BIT_16;
    public static final int FLAG_32 = BitFlags.BIT_32;
    public static final int FLAG_64 = BitFlags.BIT_64;
    public static final int FLAG_128 = BitFlags.BIT_128;

    public long cardNumber = 0L;

    public char flagA = 0;

    public char flagB = 0;

    public char pinDigits[] = new char[8];

    public CodeTriple code = new CodeTriple();

    public byte attempts = 0;

    public byte sequence;

    public byte checksum;
    
    public long updatedAt;


    @Override
    public boolean equals(Object obj){
        if(obj == null)
            return false;
        
        if(!(obj instanceof CardEntry))
            return false;

        CardEntry other = (CardEntry)obj;
        if(other.cardNumber == this.cardNumber)
            return true;
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the primitive fields; the PIN array and the CodeTriple are copied
        // too, so the clone can change them without touching this entry.
        CardEntry result = (CardEntry)super.clone();
        result.flagB = this.flagB;
        result.flagA = this.flagA;
        result.pinDigits = this.pinDigits.clone();
        result.code = (CodeTriple)this.code.clone();
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // The cast keeps the low 32 bits, so numbers equal there collide; card 10 hashes to
        // 17*5+10 = 95.
        hash = 17 * hash + (int) (this.cardNumber);
        return hash;
    }    

    /**
     * Raw Comparable: a non-CardEntry argument throws ClassCastException, and null sorts below
     * every entry.
     */
    @Override
    public int compareTo(Object obj) {
        if(obj == null)
            return 1;
        CardEntry other = (CardEntry)obj;

        if(this.cardNumber > other.cardNumber)
            return 1;
        else if(this.cardNumber < other.cardNumber)
            return -1;
        
        return 0;
    }
    
}
