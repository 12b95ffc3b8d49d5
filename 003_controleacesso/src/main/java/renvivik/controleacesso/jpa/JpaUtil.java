/*
 * Derives count queries from existing queries. It either rewrites a JPQL string or rebuilds a
 * Criteria query with the same roots, joins and restriction. It also collects, from annotations,
 * the index field names an entity class declares for Hibernate Search, and turns free text into
 * prefix terms. Every method is static and keeps no state.
 */
package renvivik.controleacesso.jpa;

import renvivik.controleacesso.jpa.search.CamposIndexadosFieldBridge;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Root;

import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Fields;

public class JpaUtil {

	/**
	 * Group 2 lazily captures the select list up to the first "from", and group 1 records a
	 * leading distinct.
	 */
	private static final Pattern SELECT = Pattern.compile("^\\s*select\\s+(distinct\\s+)?(.+?)\\s+from\\s", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern ORDER_BY = Pattern.compile("\\sorder\\s+by\\s.*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Consulta JPQL de contagem com o mesmo from e where da consulta, sem o order by.
	 */
	public static String createCountQueryString(String jpql) {
		Matcher m = SELECT.matcher(jpql);
		if (!m.find()) {
			throw new IllegalArgumentException("Consulta sem select: " + jpql);
		}
		String distinct = m.group(1) == null ? "" : "distinct ";
		// Example: "select distinct u from Usuario u order by u.nome" becomes "select
		// count(distinct u) from Usuario u order by u.nome" here, before the order by is removed.
		String contagem = "select count(" + distinct + m.group(2) + ") from " + jpql.substring(m.end());
		// The pattern runs to the end of the text, so everything from order by onward is dropped.
		return ORDER_BY.matcher(contagem).replaceFirst("");
	}

	public static <T> CriteriaQuery<Long> countCriteria(EntityManager em, CriteriaQuery<T> criteria) {
		return createCountQueryString(criteria, em.getCriteriaBuilder());
	}

	/**
	 * Consulta de contagem com as mesmas raízes, junções e restrições da consulta informada.
	 */
	public static <T> CriteriaQuery<Long> createCountQueryString(CriteriaQuery<T> criteria, CriteriaBuilder cb) {
		CriteriaQuery<Long> contagem = cb.createQuery(Long.class);
		Root<?> raizContagem = null;
		int i = 0;
		// Each root is rebuilt in the count query with its joins and the same alias, and only the
		// first root is counted. A query with no roots leaves raizContagem null.
		for (Root<?> raiz : criteria.getRoots()) {
			Root<?> copia = contagem.from(raiz.getJavaType());
			copiarJuncoes(raiz, copia, "raiz" + i++);
			if (raizContagem == null) {
				raizContagem = copia;
			}
		}
		// A distinct query is counted with countDistinct on the first root.
		contagem.select(criteria.isDistinct() ? cb.countDistinct(raizContagem) : cb.count(raizContagem));
		if (criteria.getRestriction() != null) {
			contagem.where(criteria.getRestriction());
		}
		return contagem;
	}

	private static void copiarJuncoes(From<?, ?> origem, From<?, ?> destino, String alias) {
		// A source without an alias gets a generated one, such as raiz0 for the first root or
		// raiz0_1 for its second join. The alias is set on the original query as well.
		if (origem.getAlias() == null) {
			origem.alias(alias);
		}
		destino.alias(origem.getAlias());
		int i = 0;
		for (Join<?, ?> juncao : origem.getJoins()) {
			// Joins are recreated by attribute name and join type, recursing into nested joins.
			Join<?, ?> copia = destino.join(juncao.getAttribute().getName(), juncao.getJoinType());
			copiarJuncoes(juncao, copia, alias + "_" + i++);
		}
	}

	/**
	 * Nomes dos campos do índice do Hibernate Search declarados na classe e nas superclasses.
	 */
	public static String[] getIndexedFieldNames(Class<?> classe) {
		Set<String> nomes = new LinkedHashSet<String>();
		// The walk stops at Object. The LinkedHashSet lists each name once, in the order it is
		// first found, from the subclass upward.
		for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
			// campos escritos pela ponte de classe da entidade
			CamposIndexadosFieldBridge ponte = c.getAnnotation(CamposIndexadosFieldBridge.class);
			if (ponte != null) {
				nomes.addAll(Arrays.asList(ponte.fields()));
			}
			for (Field campo : c.getDeclaredFields()) {
				adicionarCampos(nomes, campo, campo.getName());
			}
			for (Method metodo : c.getDeclaredMethods()) {
				// Accessor names become property names: getNome gives nome and isAtivo gives
				// ativo. A method named exactly get or is yields an empty name and is skipped.
				String nome = metodo.getName().replaceFirst("^(get|is)", "");
				if (!nome.isEmpty()) {
					adicionarCampos(nomes, metodo, Character.toLowerCase(nome.charAt(0)) + nome.substring(1));
				}
			}
		}
		return nomes.toArray(new String[nomes.size()]);
	}

	private static void adicionarCampos(Set<String> nomes, AnnotatedElement elemento, String nomePropriedade) {
		if (elemento.isAnnotationPresent(DocumentId.class) || elemento.isAnnotationPresent(Id.class)) {
			nomes.add(nomePropriedade);
		}
		org.hibernate.search.annotations.Field campo = elemento.getAnnotation(org.hibernate.search.annotations.Field.class);
		if (campo != null) {
			// An empty name in @Field means the property name is used.
			nomes.add(campo.name().isEmpty() ? nomePropriedade : campo.name());
		}
		Fields campos = elemento.getAnnotation(Fields.class);
		if (campos != null) {
			for (org.hibernate.search.annotations.Field f : campos.value()) {
				nomes.add(f.name().isEmpty() ? nomePropriedade : f.name());
			}
		}
	}

	/**
	 * Cada termo da consulta passa a casar também como prefixo ("joao silva" vira "joao* silva*").
	 */
	public static String generateWildcardQuery(String consulta) {
		StringBuilder sb = new StringBuilder();
		// Example: "  joao  silva " gives "joao* silva*", and a blank input gives an empty string.
		for (String termo : consulta.trim().split("\\s+")) {
			if (!termo.isEmpty()) {
				sb.append(sb.length() > 0 ? " " : "").append(termo).append('*');
			}
		}
		return sb.toString();
	}
}
