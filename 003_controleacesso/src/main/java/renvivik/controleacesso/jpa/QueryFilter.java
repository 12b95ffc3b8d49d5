/*
 * Holds a property name and a textual value to filter on. fromPropertyFilterArray turns each entry
 * of a PropertyFilter annotation array into one instance, keeping array order. An empty array
 * gives an empty list.
 */
package renvivik.controleacesso.jpa;

import renvivik.controleacesso.jpa.annotations.PropertyFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtro de uma propriedade por um valor textual.
 */
public class QueryFilter {

	private String property;
	private String value;

	public QueryFilter() {
	}

	public QueryFilter(String property, String value) {
		this.property = property;
		this.value = value;
	}

	public static List<QueryFilter> fromPropertyFilterArray(PropertyFilter[] filtros) {
		List<QueryFilter> lista = new ArrayList<QueryFilter>();
		for (PropertyFilter filtro : filtros) {
			lista.add(new QueryFilter(filtro.property(), filtro.value()));
		}
		return lista;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
