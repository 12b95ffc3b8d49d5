package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.AntipassbackStatusSimplificado;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Realiza o acesso a dados da entidade AntipassbackStatusSimplificado
 */
public class AntipassbackStatusSimplificadoDAO extends BaseDAO<AntipassbackStatusSimplificado> {

    private Logger logger = Logger.getLogger(AntipassbackStatusSimplificadoDAO.class.getName());

    public AntipassbackStatusSimplificadoDAO() {
        super(AntipassbackStatusSimplificado.class);
    }

    /**
     * Localiza o registro do AntiPassbackStatus de acordo com o usuario e o antipassback informado
     *
     * @param idUsuario id do usuario
     * @param id        id da regra de antipassback
     * @return anti-passback status
     */
    public AntipassbackStatusSimplificado findByUsuarioAndAntipassback(Long idUsuario, Long id) {
        EntityManager em = getEntityManager();
        AntipassbackStatusSimplificado resultado;
        try {
            // Filters on the plain id columns rather than joined entities. When several rows
            // match, the first one wins. No match or a query failure gives null.
            String temp = "select aps from AntipassbackStatusSimplificado aps where (aps.idUsuario=:usuario) AND (aps.idAntipassback=:idAntipassback)";
            Query q = em.createQuery(temp);
            q.setParameter("usuario", idUsuario);
            q.setParameter("idAntipassback", id);

            // só localiza um!
            List l = q.getResultList();
            resultado = l != null && l.size() > 0 ? (AntipassbackStatusSimplificado) l.get(0) : null;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao localizar ap status", e);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }
}
