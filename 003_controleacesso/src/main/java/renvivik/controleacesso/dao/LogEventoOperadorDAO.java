/*
 * Searches LogEventoOperador records with the JPA Criteria API, filtering by any combination of
 * operator, period bounds and event type. The same CriteriaQuery yields a page of rows ordered by
 * time and then a total count via JpaUtil.countCriteria, and both are returned in a
 * ResultadoConsulta. Errors are logged and produce null, and closeEntityManager runs whether the
 * search succeeds or fails.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.JpaUtil;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class LogEventoOperadorDAO extends BaseDAO<LogEventoOperador> {
    private final static Logger logger = Logger.getLogger(LogEventoOperadorDAO.class.getName());
    
    public LogEventoOperadorDAO() {
        super(LogEventoOperador.class);
    }
    
    /**
     * A null argument drops its filter, so passing all nulls returns every event. inicio and fim
     * are inclusive and independent of each other, which allows open-ended ranges, and tipo uses
     * the nested TipoEventoOperador type.
     */
    public ResultadoConsulta<LogEventoOperador> findByFilters(final UsuarioSistema usuario, final Date inicio, final Date fim,
                                                 final LogEventoOperador.TipoEventoOperador tipo, int start, int limit) {
        try {
            final EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<LogEventoOperador> queryOperador = cb.createQuery(LogEventoOperador.class);
            Root<LogEventoOperador> logEventoOperador = queryOperador.from(LogEventoOperador.class);

            List<Predicate> predicates = new ArrayList<Predicate>();
            // Filtro por operador
            if (usuario != null) {
                predicates.add(cb.equal(logEventoOperador.get("operador"), usuario));
            }
            // Filtro por início
            if (inicio != null) {
                predicates.add(cb.greaterThanOrEqualTo(logEventoOperador.get("horario"), inicio));
            }
            // Filtro por fim
            if (fim != null) {
                predicates.add(cb.lessThanOrEqualTo(logEventoOperador.get("horario"), fim));
            }
            
            if (tipo != null) {
                predicates.add(cb.equal(logEventoOperador.get("tipo"), tipo));
            }
            
            queryOperador.select(logEventoOperador).where(predicates.toArray(new Predicate[]{}));
            // Ties on horario are broken by the entity itself, so repeated page requests see the
            // rows in a consistent order.
            queryOperador.orderBy(cb.asc(logEventoOperador.get("horario")), cb.asc(logEventoOperador));
            
            List listOperador = em.createQuery(queryOperador).setMaxResults(limit).setFirstResult(start).getResultList();
            // count reflects every matching event regardless of start and limit, which lets
            // callers work out the number of pages.
            Long count = em.createQuery(JpaUtil.countCriteria(em, queryOperador)).getSingleResult();
            ResultadoConsulta<LogEventoOperador> resultado = new ResultadoConsulta<LogEventoOperador>();
            resultado.dados = listOperador;
            resultado.count = count;
            
            return resultado;
        } catch (Exception e){

            logger.log(Level.SEVERE, "Falha ao consultar log evento operador", e);
            return null;
        }finally {
            closeEntityManager();
        }
    }    
}
