/*
 * Gives MotivoAbertura records the generic persistence operations of BaseDAO with no additions.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.MotivoAbertura;

public class MotivoAberturaDAO extends BaseDAO<MotivoAbertura> {
    
    public MotivoAberturaDAO() {
        super(MotivoAbertura.class);
    }
}
