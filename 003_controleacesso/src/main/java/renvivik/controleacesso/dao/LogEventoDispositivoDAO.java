/*
 * Searches LogEventoDispositivo records with the JPA Criteria API. Device, operator, period bounds
 * and event type are each optional filters joined with AND. One CriteriaQuery serves both the page
 * of rows and, once its ordering is cleared, the total count produced by JpaUtil.countCriteria.
 * Failures are logged and turn into a null result, and closeEntityManager runs on both the success
 * and the failure path.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.JpaUtil;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.LogEventoDispositivo;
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

public class LogEventoDispositivoDAO extends BaseDAO<LogEventoDispositivo> {
    private final static Logger logger = Logger.getLogger(LogEventoDispositivoDAO.class.getName());
    
    public LogEventoDispositivoDAO() {
        super(LogEventoDispositivo.class);
    }
    
    /**
     * Device and operator are compared as entity references rather than by id value. start and
     * limit page the ordered rows while count covers all matches: for example, 95 matches with
     * start=90 and limit=20 give 5 rows and count 95.
     */
    public ResultadoConsulta<LogEventoDispositivo> findByFilters(final Dispositivo dispositivo, final UsuarioSistema usuario,
                                                 final Date inicio, final Date fim, final TipoEventoDispositivo tipoEvento, int start, int limit) {
        try {
            final EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<LogEventoDispositivo> queryDispositivo = cb.createQuery(LogEventoDispositivo.class);
            Root<LogEventoDispositivo> logEventoDispositivo = queryDispositivo.from(LogEventoDispositivo.class);

            List<Predicate> predicates = new ArrayList<Predicate>();
            // Filtro por dispositivo
            if (dispositivo != null) {
                predicates.add(cb.equal(logEventoDispositivo.get("dispositivo"), dispositivo));
            }
            // Filtro por operador
            if (usuario != null) {
                predicates.add(cb.equal(logEventoDispositivo.get("operador"), usuario));
            }
            // Filtro por início
            if (inicio != null) {
                predicates.add(cb.greaterThanOrEqualTo(logEventoDispositivo.get("horario"), inicio));
            }
            // Filtro por fim
            if (fim != null) {
                predicates.add(cb.lessThanOrEqualTo(logEventoDispositivo.get("horario"), fim));
            }
            
            if (tipoEvento != null) {
                predicates.add(cb.equal(logEventoDispositivo.get("tipo"), tipoEvento));
            }
            
            queryDispositivo.select(logEventoDispositivo).where(predicates.toArray(new Predicate[]{}));
            // Sorting by horario and then by the entity itself gives a fixed order when several
            // events share a timestamp, so successive pages neither overlap nor skip rows.
            queryDispositivo.orderBy(cb.asc(logEventoDispositivo.get("horario")), cb.asc(logEventoDispositivo));
            
            List listEvento = em.createQuery(queryDispositivo).setMaxResults(limit).setFirstResult(start).getResultList();
            // Calling orderBy with no arguments removes the ordering, so the count query is
            // derived from the filters alone.
            queryDispositivo.orderBy();
            Long count = em.createQuery(JpaUtil.countCriteria(em, queryDispositivo)).getSingleResult();
            ResultadoConsulta<LogEventoDispositivo> resultado = new ResultadoConsulta<LogEventoDispositivo>();
            resultado.dados = listEvento;
            resultado.count = count;
            
            return resultado;
        } catch (Exception e){

            logger.log(Level.SEVERE, "Falha ao consultar log evento dispositivo", e);
            return null;
        }finally {
            closeEntityManager();
        }
    }
}
