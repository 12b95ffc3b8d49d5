/*
 * Data access for Visita: a filtered, paged search, lookup of a visitor's open visit, and closing
 * of a visit. An open visit is one whose dataFimVisita is null, so after endVisita stamps that
 * field, findActiveVisitaByVisitante no longer returns the visit. Each method obtains the entity
 * manager from BaseDAO and closes it in finally. endVisita wraps its bulk update in its own
 * transaction and rolls it back on failure.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.JpaUtil;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.Local;
import renvivik.controleacesso.model.Visita;
import renvivik.controleacesso.model.Visitante;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class VisitaDAO extends BaseDAO<Visita> {

    private static final Logger logger = Logger.getLogger(VisitaDAO.class.getName());

    public VisitaDAO() {
        super(Visita.class);
    }

    public ResultadoConsulta<Visita> searchVisitas(Visitante visitante, Local destino, Date inicio, Date fim, int start, int limit) {
        try {
            EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<Visita> query = cb.createQuery(Visita.class);
            Root<Visita> visitaRoot = query.from(Visita.class);

            List<Predicate> predicates = new ArrayList<>();

            if (visitante != null) {
                predicates.add(cb.equal(visitaRoot.get("visitante"), visitante));
            }
            if (destino != null) {
                predicates.add(cb.equal(visitaRoot.get("destinoVisita"), destino));
            }
            if (inicio != null) {
                predicates.add(cb.greaterThanOrEqualTo(visitaRoot.get("dataInicioVisita"), inicio));
            }
            // inicio is compared with the start date and fim with the end date. A visit still open
            // (dataFimVisita null) never satisfies the fim condition, so it is left out whenever
            // fim is given.
            if (fim != null) {
                predicates.add(cb.lessThanOrEqualTo(visitaRoot.get("dataFimVisita"), fim));
            }

            query.select(visitaRoot).where(predicates.toArray(new Predicate[0]));

            List<Visita> listEvento = em.createQuery(query)
                    .setMaxResults(limit)
                    .setFirstResult(start).getResultList();

            // The count query is derived from the same filtered criteria, without the start and
            // limit set on the page query above.
            Long count = em.createQuery(JpaUtil.countCriteria(em, query)).getSingleResult();

            ResultadoConsulta<Visita> resultado = new ResultadoConsulta<>();
            resultado.dados = listEvento;
            resultado.count = count;

            return resultado;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao consultar visitas", e);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    public Visita findActiveVisitaByVisitante(Long idVisitante) {
        Visita v = null;
        EntityManager em = getEntityManager();
        try {
            String temp = "select v from Visita v join v.visitante vi where (vi.id=:id) AND v.dataFimVisita IS NULL";
            Query q = em.createQuery(temp);
            q.setParameter("id", idVisitante);
            // getSingleResult throws both when the visitor has no open visit and when more than
            // one is open. Both cases fall into the catch, are logged at INFO and yield null.
            v = (Visita) q.getSingleResult();
        } catch (Exception e) {
            logger.log(Level.INFO, "Visita não encontrada para o Visitante: " + idVisitante);

        } finally {
            closeEntityManager();
        }
        return v;

    }

    public boolean endVisita(Long idVisita) {

        EntityManager em = getEntityManager();
        EntityTransaction transaction = em.getTransaction();

        try {
            transaction.begin();
            // Bulk JPQL update matched by id alone. It runs outside the persistence context, so
            // Visita instances already loaded elsewhere keep their old dataFimVisita until
            // reloaded.
            String temp = "update Visita v set dataFimVisita=now() where v.id=:id";
            Query q = em.createQuery(temp);
            q.setParameter("id", idVisita);
            // True only when at least one row changed. An unknown id updates 0 rows, commits and
            // returns false.
            boolean ok = q.executeUpdate() > 0;
            transaction.commit();
            return ok;
        } catch (Exception e) {
            logger.log(Level.INFO, "Visita nao encontrado para o id: " + idVisita);
            transaction.rollback();
        } finally {
            closeEntityManager();
        }

        return false;
    }

}
