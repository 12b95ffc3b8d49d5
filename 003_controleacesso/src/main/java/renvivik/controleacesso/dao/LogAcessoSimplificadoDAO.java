/*
 * Reads LogAcessoSimplificado records with JPQL. Each method opens its own EntityManager from the
 * base DAO and closes it in a finally block, so none outlives the call. The paged lookups pair a
 * page query with a count query that JpaUtil.createCountQueryString builds from the same JPQL text
 * and that is bound to the same parameters. Both results are returned together in a
 * ResultadoConsulta. The other two lookups skip the count query and report the size of the
 * returned list instead. Results come newest first, except in findByActionAndAccessType, which
 * lists them in ascending time.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.JpaUtil;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.LogAcessoSimplificado;
import renvivik.controleacesso.model.TipoEventoAcesso;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class LogAcessoSimplificadoDAO extends BaseDAO<LogAcessoSimplificado> {
    private final static Logger logger = Logger.getLogger(LogAcessoSimplificadoDAO.class.getName());
    
    public LogAcessoSimplificadoDAO() {
        super(LogAcessoSimplificado.class);
    }
    
    /**
     * Pages through accesses whose datahora falls inside the inclusive range, newest first. start
     * is the zero-based offset and limit is the page size, so start=40 and limit=20 return the
     * third page of twenty, while count still holds the total over the whole range.
     */
    public ResultadoConsulta<LogAcessoSimplificado> findByPeriod(final Date inicio,
                                                         final Date termino, int start, int limit) {
        final EntityManager em = getEntityManager();
        try {
            String query="select la from LogAcessoSimplificado la where " +
                       "la.datahora between :inicial and :termino  order by la.datahora desc";

             List<LogAcessoSimplificado> lista=em.createQuery(query).
                setParameter("inicial", inicio).
                setParameter("termino", termino).
                setFirstResult(start).
                setMaxResults(limit).getResultList();
             
             

            // The count query is created from the same JPQL string and needs its own bindings,
            // because bindings made on the page query do not carry over to a new Query.
            Long count=(Long) em.createQuery(JpaUtil.createCountQueryString(query)).setParameter("inicial", inicio).
                setParameter("termino", termino).getSingleResult();

            ResultadoConsulta<LogAcessoSimplificado> resultado=new ResultadoConsulta<LogAcessoSimplificado>();
            resultado.dados=lista;
            resultado.count=count;
            
            return resultado;
        } finally {
            em.close();
        }
    }    
    
    /**
     * Builds the JPQL text from only the filters supplied, then runs a count query and a page
     * query over it. A null argument drops its filter, and the date range applies only when both
     * inicio and termino are given, so a single date on its own is ignored.
     */
    public ResultadoConsulta<LogAcessoSimplificado> findByFilters(final Date inicio,
                                                         final Date termino, Long idUsuario, TipoEventoAcesso tipoEventoAcesso, int start, int limit) {
        final EntityManager em = getEntityManager();
        try {
            String strQuery="select la from LogAcessoSimplificado la ";
            String orderby= " order by la.datahora desc ";
            
            List<String> whereClauses = new ArrayList<String>();
            
            if (inicio!=null && termino!=null) {
                whereClauses.add("(la.datahora between :inicial and :termino)");
            }                
            
            if (idUsuario!=null) {
                whereClauses.add("(la.usuario.id=:usuario)");
            }
            if (tipoEventoAcesso!=null) {
                whereClauses.add("(la.tipoEvento=:tipoEventoAcesso)");
            }            
            
            // For example, idUsuario=7 with a type and no dates yields "select la from
            // LogAcessoSimplificado la  WHERE  (la.usuario.id=:usuario) AND
            // (la.tipoEvento=:tipoEventoAcesso) order by la.datahora desc". With no filters the
            // WHERE keyword is left out entirely.
            if (whereClauses.size()>0) {
                String where="";
                where = Joiner.on(" AND ").skipNulls().join(whereClauses);
                strQuery=strQuery+" WHERE  " + where; // adicionando filtros
            }
                
            strQuery=strQuery+orderby;    
            // Counts over the full filtered set before paging. Each bind below must mirror the
            // clause conditions above exactly, because JPA rejects a parameter name that the query
            // text does not contain, and an unbound named parameter fails at execution.
            Query query=em.createQuery(JpaUtil.createCountQueryString(strQuery));
            
            if (inicio!=null && termino!=null) {
                query=query.setParameter("inicial", inicio).
                       setParameter("termino", termino);
            }
            
            if (idUsuario!=null) {
                query=query.setParameter("usuario", idUsuario);
            }            
            
            if (tipoEventoAcesso!=null) {
                query=query.setParameter("tipoEventoAcesso", tipoEventoAcesso);
            }                            
            
            Long count=(Long) query.getSingleResult();     
           
                
            // A fresh Query is needed for the rows, so the same three conditional bindings are
            // repeated on it.
            query=em.createQuery(strQuery);
            
            // adicionando parametros
            if (inicio!=null && termino!=null) {
                query=query.setParameter("inicial", inicio).
                       setParameter("termino", termino);
            }
            
            if (idUsuario!=null) {
                query=query.setParameter("usuario", idUsuario);
            }            
            
            if (tipoEventoAcesso!=null) {
                query=query.setParameter("tipoEventoAcesso", tipoEventoAcesso);
            }                            
            
            //executando consulta com parametros
             List<LogAcessoSimplificado> lista=query.setFirstResult(start).
                setMaxResults(limit).getResultList();
             

            ResultadoConsulta<LogAcessoSimplificado> resultado=new ResultadoConsulta<LogAcessoSimplificado>();
            resultado.dados=lista;
            resultado.count=count;
            
            return resultado;
        } finally {
            em.close();
        }
    }                
    
    /**
     * Returns at most num of the most recent accesses. count is the size of that list, not the
     * total number of records, so num=10 on a table of 500 gives count 10.
     */
    public ResultadoConsulta<LogAcessoSimplificado> findLatest(final int num) {
        final EntityManager em = getEntityManager();
        try {
            String query="select la from LogAcessoSimplificado la " +
                         "order by la.datahora DESC";

             List<LogAcessoSimplificado> lista=em.createQuery(query)
                                    .setFirstResult(0)
                                    .setMaxResults(num)
                                    .getResultList();
             

            ResultadoConsulta<LogAcessoSimplificado> resultado=new ResultadoConsulta<LogAcessoSimplificado>();
            resultado.dados=lista;
            resultado.count=lista.size();
            
            return resultado;
        } finally {
            em.close();
        }
    }    

    /**
     * Lists every access in the inclusive period that has the given action and access type, oldest
     * first and without paging, so a wide range loads all matches at once. count equals the list
     * size.
     */
    public ResultadoConsulta<LogAcessoSimplificado> findByActionAndAccessType(final Date inicio,
                                                         final Date termino, int acao, int tipoAcesso) {
        final EntityManager em = getEntityManager();
        try {
            String query="select la from LogAcessoSimplificado la " +
                         "where " +
                         "la.datahora between :datainicio and :datatermino " +
                         "and la.acao=:acao " +
                         "and la.tipoacesso=:tipoacesso " +
                         "order by la.datahora ASC";

             List<LogAcessoSimplificado> lista=em.createQuery(query)
                                    .setParameter("datainicio", inicio)
                                    .setParameter("datatermino", termino)
                                    .setParameter("acao", acao)
                                    .setParameter("tipoacesso", tipoAcesso)
                                    .getResultList();
             

            ResultadoConsulta<LogAcessoSimplificado> resultado=new ResultadoConsulta<LogAcessoSimplificado>();
            resultado.dados=lista;
            resultado.count=lista.size();
            
            return resultado;
        } finally {
            em.close();
        }
    }
}
