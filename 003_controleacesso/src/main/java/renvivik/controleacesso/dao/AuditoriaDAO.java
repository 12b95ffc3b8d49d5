/*
 * Builds a filtered, paged audit-log query with the JPA Criteria API and returns one page of
 * Auditoria rows together with a count. Each optional argument adds one predicate only when it is
 * non-null, so with no filters every row matches. The same criteria feed both the page query and
 * the count query built by JpaUtil.countCriteria. The entity manager is closed on every path.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.JpaUtil;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.Auditoria;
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

/**
 * Realiza o acesso a dados da entidade Auditoria
 */
public class AuditoriaDAO extends BaseDAO<Auditoria> {

    private static final Logger logger = Logger.getLogger(AuditoriaDAO.class.getName());

    public AuditoriaDAO() {
        super(Auditoria.class);
    }

    public ResultadoConsulta<Auditoria> searchAuditoria(UsuarioSistema usuario, Date inicio, Date fim, String tipo, String entidade, int start, int limit) {
        try {
            EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<Auditoria> query = cb.createQuery(Auditoria.class);
            Root<Auditoria> auditoria = query.from(Auditoria.class);

            List<Predicate> predicates = new ArrayList<>();
            if (usuario != null) {
                predicates.add(cb.equal(auditoria.get("operador"), usuario));
            }
            if (inicio != null) {
                predicates.add(cb.greaterThanOrEqualTo(auditoria.<Date>get("horario"), inicio));
            }
            if (fim != null) {
                predicates.add(cb.lessThanOrEqualTo(auditoria.<Date>get("horario"), fim));
            }
            // Only the exact strings "A", "C" or "D" filter by type, and they are compared as
            // their first char. Any other value, such as lowercase "a" or "X", adds no predicate
            // and leaves all types in the result.
            if (tipo != null && (tipo.equals("A") || tipo.equals("C") || tipo.equals("D"))) {
                predicates.add(cb.equal(auditoria.get("tipo"), tipo.charAt(0)));
            }
            if (entidade != null) {
                predicates.add(cb.equal(auditoria.get("entidade"), entidade));
            }

            query.select(auditoria).where(predicates.toArray(new Predicate[0]));

            // With start 20 and limit 10 the query skips 20 rows and returns at most 10, rows 21
            // to 30. No ordering is set, so that order is whatever the database yields.
            List<Auditoria> auditoriaList = em.createQuery(query)
                    .setMaxResults(limit)
                    .setFirstResult(start).getResultList();

            // countCriteria receives the full filtered query, while start and limit are set only
            // on the page query's own TypedQuery.
            Long count = em.createQuery(JpaUtil.countCriteria(em, query)).getSingleResult();

            ResultadoConsulta<Auditoria> resultado = new ResultadoConsulta<>();
            resultado.dados = auditoriaList;
            resultado.count = count;

            return resultado;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao consultar auditoria", e);
            return null;
        } finally {
            closeEntityManager();
        }

    }

}
