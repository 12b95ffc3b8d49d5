/*
 * Carries one page of results in dados together with the total match count.
 */
package renvivik.controleacesso.jpa;

import java.util.ArrayList;
import java.util.List;

public class ResultadoConsulta<T> {
    public long count;
    public List<T> dados = new ArrayList<T>();
}
