/*
 * Mutable three-char value with defaults 31, 12 and 100, compared and hashed on all three parts.
 */
package renvivik.controleacesso.registro;

public class CodeTriple implements Cloneable {
    public char partA = 31;
    public char partB = 12;
    public char partC = 100;

    @Override
    public boolean equals(Object obj) {
       if(obj == null)
           return false;
       if(!(obj instanceof CodeTriple))
           return false;

       CodeTriple other = (CodeTriple)obj;
       if(other.partA == this.partA &&
           other.partB == this.partB &&
           other.partC == this.partC)
           return true;

       return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies the three chars, so the clone shares nothing with this
        // object.
        CodeTriple result = (CodeTriple)super.clone();
        result.partA = this.partA;
        result.partB = this.partB;
        result.partC = this.partC;
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // For the defaults: 7*43+31 = 332, 332*43+12 = 14288, 14288*43+100 = 614484.
        hash = 43 * hash + this.partA;
        hash = 43 * hash + this.partB;
        hash = 43 * hash + this.partC;
        return hash;
    }

}
