/*
 * Persists a Local subtype stored with discriminator value V, audited, second-level cached and
 * full-text indexed in its own DestinoVisita index with a Brazilian Portuguese analyzer, with
 * IndexNaoDeletados as the indexing interceptor.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.annotations.Auditavel;
import renvivik.controleacesso.jpa.search.IndexNaoDeletados;

import javax.persistence.Cacheable;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Indexed;

@Entity
@Auditavel
@Cacheable(true)
@DiscriminatorValue("V")
@Indexed(index="DestinoVisita", interceptor=IndexNaoDeletados.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class DestinoVisita extends Local {

}
