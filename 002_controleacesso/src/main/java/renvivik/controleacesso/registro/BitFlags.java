/*
 * Integer mask constants; CardEntry reuses four of them as its own flag values.
 */
package renvivik.controleacesso.registro;

public class BitFlags {
    public static final int BIT_1 = 0x0001;
    public static final int BIT_2 = 0x0002;
    public static final int BIT_4 = 0x0004;
    public static final int BIT_8 = 0x0008;
    public static final int BIT_256 = 0x0100;
    public static final int BIT_512 = 0x0200;
    public static final int BIT_1024 = 0x0400;
    public static final int BIT_2048 = 0x0800;
    public static final int BIT_4096 = 0x1000;
    public static final int BIT_8192 = 0x2000;
    public static final int BIT_16384 = 0x4000;
    public static final int BIT_32768 = 0x8000;
    public static final int BIT_16 = 0x0010;
    /**
     * Same value as BIT_16.
     */
    public static final int BIT_16_ALT = 0x10;
    public static final int BIT_32 = 0x0020;
    public static final int BIT_64 = 0x0040;
    public static final int BIT_128 = 0x0080;
    /**
     * Bitwise complement of BIT_128 as a 32-bit int, so value & CLEAR_BIT_128 clears that bit and
     * keeps all others; for 0xFF it gives 0x7F.
     */
    public static final int CLEAR_BIT_128 = 0xFFFFFF7F;
    
    public static final int FIELD_1 = 0x0001;
    /**
     * The only field mask covering two bits, BIT_1 and BIT_2; the others match single-bit BIT_
     * values.
     */
    public static final int FIELD_3 = 0x0003;
    public static final int FIELD_2 = 0x002;
    public static final int FIELD_4 = 0x0004;
    public static final int FIELD_8 = 0x0008;       
    public static final int FIELD_16 = 0x0010;
    public static final int FIELD_32 = 0x0020;
        

}
