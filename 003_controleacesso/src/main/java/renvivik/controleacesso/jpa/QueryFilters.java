/*
 * Holds a list of QueryFilter conditions for BaseDAO reads. The add methods and merge never change
 * an existing instance: they copy the list, append the new filter and return a new QueryFilters,
 * dropping filters whose property is null. fromString reads a JSON array of filters, and
 * toLuceneQuery turns the list into required exact-term Lucene clauses.
 */
package renvivik.controleacesso.jpa;

import renvivik.controleacesso.helpers.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;

public class QueryFilters {

    private List<QueryFilter> queryFilters = new ArrayList<QueryFilter>();

    public QueryFilters() {
    }

    /**
     * The result must be kept: filters.add(x) on its own changes nothing.
     */
    public QueryFilters add(final QueryFilter queryFilter) {
        List<QueryFilter> copy = new ArrayList<QueryFilter>(queryFilters);
        if (queryFilter.getProperty() != null) {
            copy.add(queryFilter);
        }
        return new QueryFilters(copy);

    }

    public QueryFilters add(String property, String value) {
        List<QueryFilter> copy = new ArrayList<QueryFilter>(queryFilters);
        QueryFilter queryFilter = new QueryFilter(property, value);
        if (queryFilter.getProperty() != null) {
            copy.add(queryFilter);
        }

        return new QueryFilters(copy);
    }

    /**
     * Either argument may be null. The single filter is appended last and only when its property
     * is not blank, e.g. a null field from BaseDAO.search adds nothing.
     */
    public static QueryFilters merge(final QueryFilters queryFilters, final QueryFilter queryFilter) {
        List<QueryFilter> copy = new ArrayList<QueryFilter>();
        if (queryFilters != null && queryFilters.getQueryFilters().size() > 0) {
            copy.addAll(queryFilters.getQueryFilters());
        }

        if (queryFilter != null && queryFilter.getProperty() != null && !queryFilter.getProperty().trim().isEmpty()) {
            copy.add(queryFilter);
        }
        return new QueryFilters(copy);
    }

    /**
     * Stores the given list itself, so later changes to that list show through this object.
     */
    public QueryFilters(final List<QueryFilter> filters) {
        this.queryFilters = filters;
    }

    /**
     * Replaces a null list, possible through the list constructor, with an empty one so callers
     * never receive null.
     */
    public List<QueryFilter> getQueryFilters() {
        if (this.queryFilters == null) {
            this.queryFilters = new ArrayList<QueryFilter>();
        }
        return this.queryFilters;
    }

    /**
     * Expects a JSON array of QueryFilter objects. The list from Arrays.asList is fixed-size, so
     * appending must go through the add methods, which copy it.
     */
    public static QueryFilters fromString(final String query) {
        QueryFilter[] filters = JsonHelper.fromJson(query, QueryFilter[].class);
        return new QueryFilters(Arrays.asList(filters));
    }

    /**
     * Each filter becomes a MUST TermQuery on its property, with the value lowercased and trimmed
     * but not analyzed; returns null for an empty list.
     */
    public BooleanQuery toLuceneQuery() {
        BooleanQuery andQuery = new BooleanQuery();
        for (QueryFilter qf : queryFilters) {
            andQuery.add(new TermQuery(new Term(qf.getProperty(), qf.getValue().toLowerCase().trim())), BooleanClause.Occur.MUST);
        }

        if (andQuery.getClauses().length == 0) {
            return null;
        }
        return andQuery;

    }
}
