/*
 * Runs text through a Lucene analyzer under an empty field name and joins the emitted terms with
 * single spaces, so query text gets the same tokenizing and normalizing the analyzer applies. The
 * stream is used in Lucene's required order: reset, incrementToken, end, then close, with close in
 * a finally block.
 */
package renvivik.controleacesso.jpa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class LuceneUtil {

	/**
	 * Passa o texto pelo analisador e devolve os termos resultantes separados por espaço.
	 */
	public static String analyzeQuery(Analyzer analyzer, String texto) throws IOException {
		List<String> termos = new ArrayList<String>();
		TokenStream stream = analyzer.tokenStream("", texto);
		try {
			CharTermAttribute termo = stream.addAttribute(CharTermAttribute.class);
			stream.reset();
			while (stream.incrementToken()) {
				termos.add(termo.toString());
			}
			stream.end();
		} finally {
			stream.close();
		}
		return String.join(" ", termos);
	}
}
