/*
 * Generic data access for one JPA entity class, passed to the constructor. Criteria reads get
 * their WHERE clause from getCriterios, which ANDs a deletado = false test for soft-deletable
 * entities, the filters of the entity's @Criterio annotation and any caller filters. The two text
 * searches build Lucene queries through Hibernate Search instead, and add the same annotation
 * filters as exact terms. Writes validate the entity, run in a transaction and record an Auditoria
 * row for @Auditavel entities. Every public query or write method fetches the EntityManager from
 * EntityManagerHelper and releases it in a finally block, and several turn a caught exception into
 * a logged null result, so callers must check for null.
 */
package renvivik.controleacesso.jpa;

import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.helpers.ReflectionHelper;
import renvivik.controleacesso.jpa.annotations.Auditavel;
import renvivik.controleacesso.jpa.annotations.Criterio;
import renvivik.controleacesso.model.Auditoria;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.flexible.standard.QueryParserUtil;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.hibernate.search.jpa.FullTextEntityManager;
import org.hibernate.search.jpa.FullTextQuery;
import org.hibernate.search.jpa.Search;

public class BaseDAO<T> {

    /**
     * Entity class used for every Criteria root, em.find call, full-text query and reflective
     * field lookup.
     */
    protected Class<T> modelClass;
    /**
     * Set in the constructor when modelClass extends ModelNaoDeletavel. It adds the deletado =
     * false predicate to reads, and it makes delete call setDeletado(true) and then update instead
     * of removing the row.
     */
    private boolean naoDeletavel = false;
    private List<QueryFilter> criterios = new ArrayList<>();
    private boolean aplicarAnotacoesDeCriterio = true;

    /**
     * Pairs a query clause string with its parameter value.
     */
    private class QueryClause {

        private String clause;
        private Object parameter;

        public QueryClause(final String clause, final Object parameter) {
            this.clause = clause;
            this.parameter = parameter;
        }

        public String getClause() {
            return clause;
        }

        public void setClause(String clause) {
            this.clause = clause;
        }

        public Object getParameter() {
            return parameter;
        }

        public void setParameter(Object parameter) {
            this.parameter = parameter;
        }
    }

    public BaseDAO(final Class<T> modelType) {
        modelClass = modelType;
        if (ModelNaoDeletavel.class.isAssignableFrom(modelClass)) {
            naoDeletavel = true;
        }
        if (modelClass.isAnnotationPresent(Criterio.class)) {
            Criterio crit = modelClass.getAnnotation(Criterio.class);
            criterios = QueryFilter.fromPropertyFilterArray(crit.condicoes());
        }
    }

    /**
     * Chains to the one-argument constructor first, so naoDeletavel and criterios are still
     * computed; the flag only decides whether criterios are applied.
     */
    public BaseDAO(final Class<T> modelType, final boolean aplicarAnotacoesDeCriterio) {
        this(modelType);
        this.aplicarAnotacoesDeCriterio = aplicarAnotacoesDeCriterio;
    }

    /**
     * Returns one page of the entity. start is the zero-based offset, limit is the page size, and
     * count is the total number of matching rows, so start 20 and limit 10 yield at most rows 21
     * to 30 while count covers all pages.
     */
    public ResultadoConsulta<T> listar(int start, int limit) {

        try {
            EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<T> q = cb.createQuery(modelClass);
            Root<T> root = q.from(modelClass);
            q.select(root);

            // With null filters only the soft-delete and annotation predicates apply; a null
            // result leaves the query unrestricted.
            Predicate where = getCriterios(null, cb, q, root);
            if (where != null) {
                q.where(where);
            }

            List<T> lista = em.createQuery(q).setFirstResult(start).setMaxResults(limit).getResultList();
            // The count query is built from the same CriteriaQuery q, not from the paged
            // TypedQuery, which is why setFirstResult and setMaxResults do not affect the total.
            Long count = em.createQuery(JpaUtil.createCountQueryString(q, cb)).getSingleResult();

            ResultadoConsulta<T> resultado = new ResultadoConsulta<T>();
            resultado.dados = lista;
            resultado.count = count;

            return resultado;

        } catch (SecurityException ex) {
            // Only SecurityException becomes a logged null. Persistence exceptions propagate to
            // the caller, and the finally block still releases the manager.
            Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Counts matching rows with a single select count(root) query under the same predicates as
     * listar, without loading any entity.
     */
    public Long contagem() {
        try {
            EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();

            CriteriaQuery<Long> cq = cb.createQuery(Long.class);
            Root<T> root = cq.from(this.modelClass);
            cq.select(cb.count(root));

            Predicate where = getCriterios(null, cb, cq, root);
            if (where != null) {
                cq.where(where);
            }

            Long count = em.createQuery(cq).getSingleResult();
            return count;

        } catch (SecurityException ex) {
            Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Loads every matching row in one query with no paging; count comes from a separate count
     * query over the same criteria.
     */
    public ResultadoConsulta<T> listar() {

        try {
            EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<T> q = cb.createQuery(modelClass);
            Root<T> root = q.from(modelClass);
            q.select(root);

            Predicate where = getCriterios(null, cb, q, root);
            if (where != null) {
                q.where(where);
            }

            List<T> lista = em.createQuery(q).getResultList();
            Long count = em.createQuery(JpaUtil.createCountQueryString(q, cb)).getSingleResult();

            ResultadoConsulta<T> resultado = new ResultadoConsulta<T>();
            resultado.dados = lista;
            resultado.count = count;

            return resultado;

        } catch (SecurityException ex) {
            Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Looks the property up by reflection on modelClass and returns null when ReflectionHelper
     * finds no such field, which makes fromQueryFilter drop filters on unknown properties.
     */
    private Field getFieldType(String fieldName) {
        Field modelField = ReflectionHelper.getDeclaredField(modelClass, fieldName);
        if (modelField == null) {
            return null;
        }
        return modelField;
    }

    /**
     * Works like the paged listar, plus the caller's filters and one extra filter pairing field
     * with query. merge skips that extra filter when field is null or blank, so only queryFilters
     * apply then. For a String field the query text becomes a case-insensitive prefix match, e.g.
     * field nome with query Jo matches Joana.
     */
    public ResultadoConsulta<T> search(final String field, final String query, final QueryFilters queryFilters, int start, int limit) {
        try {
            EntityManager em = getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<T> q = cb.createQuery(modelClass);
            Root<T> root = q.from(modelClass);
            q.select(root);

            Predicate where = getCriterios(QueryFilters.merge(queryFilters, new QueryFilter(field, query)), cb, q, root);
            if (where != null) {
                q.where(where);
            }

            List<T> lista = em.createQuery(q).setFirstResult(start).setMaxResults(limit).getResultList();
            Long count = em.createQuery(JpaUtil.createCountQueryString(q, cb)).getSingleResult();

            ResultadoConsulta<T> resultado = new ResultadoConsulta<T>();
            resultado.dados = lista;
            resultado.count = count;

            return resultado;

        } catch (SecurityException ex) {
            Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    public ResultadoConsulta<T> textSearch(String query, final String field, int start, int limit) {

        try {
            EntityManager em = getEntityManager();
            FullTextEntityManager fullTextEntityManager = Search.getFullTextEntityManager(em);
            // The indexed field list serves twice: as the default fields searched, and as the set
            // that decides which @Criterio filters can become Lucene terms.
            String[] indexedFields = JpaUtil.getIndexedFieldNames(modelClass);

            String[] searchFields = indexedFields;
            if (field != null) {
                searchFields = new String[]{field};
            }

            final BrazilianAnalyzer analyzer = new BrazilianAnalyzer();
            final MultiFieldQueryParser queryParser = new MultiFieldQueryParser(searchFields, analyzer);

            // AND as the default operator means every term must match, so the text joao silva
            // finds only documents containing both.
            queryParser.setDefaultOperator(QueryParser.Operator.AND);
            queryParser.setLowercaseExpandedTerms(true);
            queryParser.setAutoGeneratePhraseQueries(true);

            // Removes * and ? so the user cannot write wildcards, then escapes the remaining
            // Lucene syntax characters so the text parses as plain terms. LuceneUtil.analyzeQuery
            // then processes it with a Brazilian analyzer. A null query throws here and ends in
            // the catch below as a null result.
            query = QueryParserUtil.escape(query.replaceAll("[\\*\\?]", "").trim());
            query = LuceneUtil.analyzeQuery(new BrazilianAnalyzer(), query);

            Query queryPrincipal = null;
            // Text that is empty after cleaning becomes a match-all query, so a blank search lists
            // every document that passes the annotation filters.
            if (!query.isEmpty()) {
                queryPrincipal = queryParser.parse(query);
            } else {
                queryPrincipal = new MatchAllDocsQuery();
            }

            // Final bloco lucene usado nos criterios
            BooleanQuery finalLuceneQuery = new BooleanQuery();
            // Wrapping the main query as a MUST clause lets the annotation filters be ANDed beside
            // it.
            finalLuceneQuery.add(queryPrincipal, BooleanClause.Occur.MUST);

            if (aplicarAnotacoesDeCriterio) {
                //Adiciona os filtros do annotation Criterio.class
                Query queryCriterio = getCriteriosBusca(indexedFields);
                if (queryCriterio != null) {
                    finalLuceneQuery.add(queryCriterio, BooleanClause.Occur.MUST);
                }
            }

            FullTextQuery jpaQuery = fullTextEntityManager.createFullTextQuery(finalLuceneQuery, modelClass);
            // The total hit count is read before paging is set, so it covers all pages.
            int count = jpaQuery.getResultSize();

            // A match-all query gives every document the same score, so results are ordered by the
            // index field SORT as a string instead of by relevance.
            if (queryPrincipal instanceof MatchAllDocsQuery) {
                jpaQuery.setSort(new Sort(new SortField("SORT", SortField.Type.STRING)));
            } else {
                jpaQuery.setSort(Sort.RELEVANCE);
            }

            jpaQuery.setFirstResult(start);
            jpaQuery.setMaxResults(limit);
            List<T> lista = jpaQuery.getResultList();

            ResultadoConsulta<T> resultado = new ResultadoConsulta<T>();
            resultado.dados = lista;
            resultado.count = count;

            return resultado;

        } catch (Exception ex) {
            // Any failure, including a parse error on the user text, is logged and returned as
            // null.
            Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, "Falha na pesquisa textual", ex);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Variant of textSearch that returns index values rather than entities. The text passes
     * through JpaUtil.generateWildcardQuery before parsing, and customLuceneClauses adds
     * caller-written Lucene syntax as another required clause. Each hit is projected to a map from
     * indexed field name to stored value.
     */
    public ResultadoConsulta<Map<String, Object>> textSearchByIndexedFields(String query, final String field, final String customLuceneClauses, int start, int limit) {

        try {
            EntityManager em = getEntityManager();
            FullTextEntityManager fullTextEntityManager = Search.getFullTextEntityManager(em);
            String[] indexedFields = JpaUtil.getIndexedFieldNames(modelClass);
            String[] searchFields = indexedFields;
            if (field != null) {
                searchFields = new String[]{field};
            }

            final BrazilianAnalyzer analyzer = new BrazilianAnalyzer();
            final MultiFieldQueryParser queryParser = new MultiFieldQueryParser(searchFields, analyzer);

            queryParser.setDefaultOperator(QueryParser.Operator.AND);
            queryParser.setLowercaseExpandedTerms(true);
            queryParser.setAutoGeneratePhraseQueries(true);

            query = QueryParserUtil.escape(query.replaceAll("[\\*\\?]", "").trim());
            query = LuceneUtil.analyzeQuery(new BrazilianAnalyzer(), query);

            Query queryPrincipal = null;
            if (!query.isEmpty()) {
                queryPrincipal = queryParser.parse(JpaUtil.generateWildcardQuery(query));
            } else {
                queryPrincipal = new MatchAllDocsQuery();
            }

            // Final bloco lucene usado nos criterios
            BooleanQuery finalLuceneQuery = new BooleanQuery();
            finalLuceneQuery.add(queryPrincipal, BooleanClause.Occur.MUST);

            if (customLuceneClauses != null) {
                // customLuceneClauses is parsed unescaped by the same parser, so it may use full
                // Lucene syntax. Unqualified terms go to searchFields, the AND default applies,
                // and a syntax error ends in the catch as a null result.
                Query filters = queryParser.parse(customLuceneClauses);
                if (filters != null) {
                    finalLuceneQuery.add(filters, BooleanClause.Occur.MUST);
                }
            }

            if (aplicarAnotacoesDeCriterio) {
                //Adiciona os filtros do annotation Criterio.class
                Query queryCriterio = getCriteriosBusca(indexedFields);
                if (queryCriterio != null) {
                    finalLuceneQuery.add(queryCriterio, BooleanClause.Occur.MUST);
                }
            }

            FullTextQuery jpaQuery = fullTextEntityManager.createFullTextQuery(finalLuceneQuery, modelClass);
            int count = jpaQuery.getResultSize();

            // The projection follows the order of indexedFields, which the loop below relies on to
            // pair each array slot with its field name.
            jpaQuery.setProjection(indexedFields);

            if (queryPrincipal instanceof MatchAllDocsQuery) {
                jpaQuery.setSort(new Sort(new SortField("SORT", SortField.Type.STRING)));
            } else {
                jpaQuery.setSort(Sort.RELEVANCE);
            }

            jpaQuery.setFirstResult(start);
            jpaQuery.setMaxResults(limit);

            List<Object[]> lista = jpaQuery.getResultList();
            ResultadoConsulta<Map<String, Object>> resultado = new ResultadoConsulta<Map<String, Object>>();
            for (Object[] record : lista) {
                int i = 0;
                Map<String, Object> valores = new HashMap<String, Object>();
                // record[i] belongs to indexedFields[i]; for fields nome and codigo and a hit
                // [Ana, 7] the map becomes {nome=Ana, codigo=7}.
                for (String fieldName : indexedFields) {
                    valores.put(fieldName, record[i++]);
                }

                // dados starts as an empty ArrayList in ResultadoConsulta, so rows can be appended
                // directly.
                resultado.dados.add(valores);
            }

            resultado.count = count;

            return resultado;

        } catch (Exception ex) {
            Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, "Falha na pesquisa textual", ex);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Inserts a new entity. Validation runs before any manager is fetched, so a
     * ConstraintViolationException reaches the caller; other failures roll back, are logged and
     * return null.
     */
    public T novo(final T model) {
        validate(model);

        EntityManager em = getEntityManager();
        try {
            // An already active transaction on the helper's manager is joined rather than
            // restarted, but it is still committed here.
            if (!em.getTransaction().isActive()) {
            	em.getTransaction().begin();
            }
            em.persist(model);
            // The audit row is persisted in the same transaction, so it is committed or rolled
            // back together with the insert.
            auditar(em, model, Auditoria.TIPO_CRIADO);
            em.getTransaction().commit();

            // Only BaseModel exposes getId, so other entity types are returned as given; BaseModel
            // entities are reloaded by id after the commit.
            if (!(model instanceof BaseModel)) {
                return model;
            }
            T salvo = em.find(modelClass, ((BaseModel) model).getId());
            return salvo;

        } catch (Exception ex) {
        	if (em.getTransaction().isActive()) {
        	    em.getTransaction().rollback();
        	}
            Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, "Falha ao adicionar novo registro.", ex);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Merges a detached or changed entity and returns the managed copy from merge, not the
     * argument. Validation errors propagate; other failures roll back, are logged and return null.
     */
    public T update(final T model) {
        validate(model);

        EntityManager em = getEntityManager();
        try {
        	// begin is called without checking isActive, so update expects no transaction to be
        	// open on this manager.
        	em.getTransaction().begin();
            T atualizado = em.merge(model);
            // a exclusão lógica (delete de ModelNaoDeletavel) chega aqui e é auditada como exclusão
            auditar(em, atualizado, atualizado instanceof ModelNaoDeletavel && ((ModelNaoDeletavel) atualizado).isDeletado() ? Auditoria.TIPO_DELETADO : Auditoria.TIPO_ALTERADO);
            em.getTransaction().commit();
            return atualizado;
        } catch (Exception ex) {
        	if (em.getTransaction().isActive()) {
        	    em.getTransaction().rollback();
        	}
            Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, "Falha ao atualizar o registro.", ex);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Removes the entity with the given id; an unknown id does nothing. Soft-deletable entities
     * are marked through setDeletado(true) and saved with update, which validates, audits as a
     * deletion and commits on its own. Other entities are audited and removed in one transaction.
     * Failures are only logged, so the caller cannot tell whether anything was removed.
     */
    public void delete(final long id) {
        try {
            EntityManager em = getEntityManager();
            T entidade = em.find(modelClass, id);

            if (entidade == null) {
                return;
            }

            if (naoDeletavel) {
                try {
                    // Found by reflection as a public method taking a primitive boolean, which
                    // matches the setter declared in ModelNaoDeletavel.
                    Method setDeletadoMethod = entidade.getClass().getMethod("setDeletado", boolean.class);
                    setDeletadoMethod.invoke(entidade, true);
                    // update fetches and closes its manager through the helper before this
                    // method's finally block runs, and its null result on failure is not checked
                    // here.
                    update(entidade);
                } catch (NoSuchMethodException e) {
                    logger.log(Level.SEVERE, "Metodo setDeletado não existe.", e);
                } catch (InvocationTargetException e) {
                    logger.log(Level.SEVERE, "Falha ao chamar setDeletado.", e);
                } catch (IllegalAccessException e) {
                    logger.log(Level.SEVERE, "O metodo setDeletado está inacessível.", e);
                }
            } else {

                try {
                    em.getTransaction().begin();
                    // Auditing comes before remove, so the audit record is built while the entity
                    // is still managed and its row still exists.
                    auditar(em, entidade, Auditoria.TIPO_DELETADO);
                    em.remove(entidade);
                    em.getTransaction().commit();
                } catch (Exception ex) {
                    if (em.getTransaction().isActive()) {
                        em.getTransaction().rollback();
                    }
                    Logger.getLogger(BaseDAO.class.getName()).log(Level.SEVERE, "Falha ao remover o registro.", ex);
                }
            }
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Entidades marcadas com @Auditavel ganham, na mesma transação, um registro de Auditoria com o
     * estado gravado (o flush atualiza id e versão) e o operador logado na thread.
     */
    private void auditar(EntityManager em, Object model, char tipo) {
        // Every caller opens a transaction first, since the flush and persist here need one.
        // Entities that are not BaseModel or lack @Auditavel are skipped.
        if (model instanceof BaseModel && model.getClass().isAnnotationPresent(Auditavel.class)) {
            em.flush();
            em.persist(new Auditoria((BaseModel) model, EntityManagerHelper.obterUsuarioLogado(), tipo));
        }
    }

    public T localizarPorId(final long id) {
        try {
            EntityManager em = getEntityManager();
            T t = em.find(modelClass, id);
            return t;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * The String is passed to em.find unchanged, so it must match the entity's identifier type; an
     * entity with a Long id rejects it with IllegalArgumentException.
     */
    public T localizarPorId(final String id) {
        try {
            EntityManager em = getEntityManager();
            T t = em.find(modelClass, id);
            return t;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Uses the simple class name without package, e.g. Auditoria for
     * renvivik.controleacesso.model.Auditoria.
     */
    protected static String tableName(final Class<?> clazz) {
        return clazz.getSimpleName();
    }

    /**
     * Turns one QueryFilter into a predicate chosen by the Java type of the model field. A null
     * result means the filter is dropped, which happens for unknown properties, blank values and
     * field types not handled below, such as dates or enums.
     */
    private Predicate fromQueryFilter(final QueryFilter queryFilter, CriteriaBuilder cb, final CriteriaQuery cq, final Root<T> root) {
        Field modelField = getFieldType(queryFilter.getProperty());
        if (modelField == null) {
            return null;
        }

        Predicate p = null;
        Path<?> fieldPath = root.get(queryFilter.getProperty());
        String value = queryFilter.getValue();
        // A null value and the literal text null both become IS NULL.
        if (value == null) {
            p = cb.isNull(fieldPath);
        } else if ("null".equals(value)) {
            p = cb.isNull(fieldPath);
        } else if (value.trim().isEmpty()) {
            // para string vazia está sendo ignorado o filtro. Para aplicar o filtro de string vazia o usuário deve
            // passar o objeto nulo explicitamente
            return null;
        } else if (modelField.getType().equals(String.class)) {
            // Strings match as a case-insensitive prefix: value Jo becomes lower(field) like
            // 'jo%'.
            p = cb.like(cb.lower((Path<String>) fieldPath), queryFilter.getValue().toLowerCase().trim() + "%");
        } else if (modelField.getType().equals(Long.class) || modelField.getType().equals(long.class)) {
            // Numeric values are parsed here, so text such as abc throws NumberFormatException out
            // of the query method.
            p = cb.equal(fieldPath, Long.parseLong(value));
        } else if (modelField.getType().equals(Integer.class) || modelField.getType().equals(int.class)) {

            p = cb.equal(fieldPath, Integer.parseInt(value));

        } else if (modelField.getType().equals(Boolean.class) || modelField.getType().equals(boolean.class)) {

            // parseBoolean yields true only for true in any letter case; every other value filters
            // on false.
            p = cb.equal(fieldPath, Boolean.parseBoolean(queryFilter.getValue()));

        } else if (modelField.getType().equals(char.class) || modelField.getType().equals(Character.class)) {
            // Only the first character of the value is compared.
            p = cb.equal(fieldPath, queryFilter.getValue().charAt(0));
        } else if (modelField.getType().equals(BigDecimal.class)) {
            p = cb.equal(fieldPath, new BigDecimal(value));
        }

        return p;
    }

    protected Query getCriteriosBusca(final String[] indexedFields) {

        List<String> fields = Arrays.asList(indexedFields);

        BooleanQuery andQuery = new BooleanQuery();
        if (criterios != null && criterios.size() > 0) {
            for (QueryFilter criterio : criterios) {
                if (fields.contains(criterio.getProperty())) {
                    andQuery.add(new TermQuery(new Term(criterio.getProperty(), criterio.getValue().toLowerCase().trim())), BooleanClause.Occur.MUST);
                }
            }
        }

        if (andQuery.getClauses().length == 0) {
            return null;
        }
        return andQuery;
    }

    protected Predicate getCriterios(final QueryFilters filters, CriteriaBuilder cb, final CriteriaQuery cq, final Root<T> root) {
        List<Predicate> predicates = new ArrayList<>();

        if (naoDeletavel) {
            // Relies on the deletado attribute that ModelNaoDeletavel maps.
            predicates.add(cb.equal(root.get("deletado"), false));
        }

        if (aplicarAnotacoesDeCriterio) {
            //Adiciona os filtros do annotation Criterio.class
            if (criterios != null && criterios.size() > 0) {
                for (QueryFilter criterio : criterios) {
                    Predicate p = fromQueryFilter(criterio, cb, cq, root);
                    if (p != null) {
                        predicates.add(p);
                    }
                }
            }
        }

        if (filters != null && filters.getQueryFilters() != null && filters.getQueryFilters().size() > 0) {
            for (QueryFilter qf : filters.getQueryFilters()) {
                // Filters without a property name are skipped instead of reaching root.get.
                if (qf.getProperty() == null || qf.getProperty().isEmpty()) {
                    continue;
                }

                Predicate p = fromQueryFilter(qf, cb, cq, root);
                if (p != null) {
                    predicates.add(p);
                }
            }
        }

        if (predicates.size() > 0) {
            return cb.and(predicates.toArray(new Predicate[]{}));
        }

        return null;
    }

    /**
     * Used by delete for reflection errors; other methods log through Logger.getLogger directly.
     */
    private static final Logger logger = Logger.getLogger(BaseDAO.class.getName());
    /**
     * Static, so one factory is shared by every BaseDAO instance whatever its type argument; it is
     * created lazily on the first validate call.
     */
    private static ValidatorFactory validationFactory;

    /**
     * Checks Bean Validation constraints and throws ConstraintViolationException carrying all
     * violations found; returns normally when there are none.
     */
    protected void validate(final T model) {
        // The lock makes concurrent first calls build only one factory.
        synchronized (BaseDAO.class) {
            if (validationFactory == null) {
                validationFactory = Validation.buildDefaultValidatorFactory();
            }
        }
        Validator validator = validationFactory.getValidator();
        Set<ConstraintViolation<T>> validacoes = validator.validate(model);
        if (!validacoes.isEmpty()) {
            throw new ConstraintViolationException(new HashSet(validacoes));
        }
    }

    /**
     * The query and write methods obtain and release their manager through these two hooks, so a
     * subclass can change where managers come from by overriding both.
     */
    protected EntityManager getEntityManager() {
        EntityManager em = EntityManagerHelper.getEntityManager();
        return em;
    }

    protected void closeEntityManager() {
        EntityManagerHelper.closeEntityManager();
    }
}
