/*
 * Queries LogAlerta records with the JPA Criteria API, combining optional period and type filters
 * into one query that yields both a total count and a page of rows. The count is taken through
 * JpaUtil.countCriteria before the descending horario ordering is attached. The entity manager is
 * released through closeEntityManager on both the success and the failure path.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.JpaUtil;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.TipoEventoAlerta;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class LogAlertaDAO extends BaseDAO<LogAlerta> {
    private final static Logger logger = Logger.getLogger(LogAlertaDAO.class.getName());
    
    public LogAlertaDAO() {
        super(LogAlerta.class);
    }
    
    /**
     * Either bound may be null to leave that side of the period open, and a null tipoEvento
     * matches all types. On any exception the failure is logged and null is returned instead of a
     * result, so callers must handle null.
     */
    public ResultadoConsulta<LogAlerta> findByPeriodAndType (final Date inicio,
                                                 final Date fim, TipoEventoAlerta tipoEvento, int start, int limit) {
        try {
            final EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<LogAlerta> queryAlerta = cb.createQuery(LogAlerta.class);
            Root<LogAlerta> logAlertaRoot = queryAlerta.from(LogAlerta.class);

            List<Predicate> predicates = new ArrayList<Predicate>();
            // Filtro por início
            if (inicio != null) {
                predicates.add(cb.greaterThanOrEqualTo(logAlertaRoot.get("horario"), inicio));
            }
            // Filtro por fim
            if (fim != null) {
                predicates.add(cb.lessThanOrEqualTo(logAlertaRoot.get("horario"), fim));
            }
            
            if (tipoEvento != null) {
                predicates.add(cb.equal(logAlertaRoot.get("tipo"), tipoEvento));
            }
            
            // With no filters, the empty predicate array leaves the query unrestricted.
            queryAlerta.select(logAlertaRoot).where(predicates.toArray(new Predicate[]{}));
            
            Long count = em.createQuery(JpaUtil.countCriteria(em, queryAlerta)).getSingleResult();
            
            // Ordering is added to the same CriteriaQuery only after the count has been built.
            // Rows come newest first, skipping start and returning at most limit.
            List listEvento = em.createQuery(queryAlerta.orderBy(new Order[]{cb.desc(logAlertaRoot.get("horario"))})).setMaxResults(limit).setFirstResult(start).getResultList();
            ResultadoConsulta<LogAlerta> resultado = new ResultadoConsulta<LogAlerta>();
            resultado.dados = listEvento;
            resultado.count = count;
            
            return resultado;
        } catch (Exception e){

            logger.log(Level.SEVERE, "Falha ao consultar log alerta", e);
            return null;
        }finally {
            closeEntityManager();
        }
    }
}
