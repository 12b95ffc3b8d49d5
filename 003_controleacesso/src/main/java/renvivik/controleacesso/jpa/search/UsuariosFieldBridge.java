/*
 * Writes the Lucene fields for an indexed Usuario: nome, a SORT copy of it, and usuariopai. A user
 * with a parent is shown as "parent name - own name", and the document's id field is replaced by
 * the parent's id.
 */
package renvivik.controleacesso.jpa.search;

import renvivik.controleacesso.model.Usuario;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.hibernate.search.bridge.FieldBridge;
import org.hibernate.search.bridge.LuceneOptions;
import org.hibernate.search.bridge.ParameterizedBridge;

/**
 * Classe referente ao FieldBridge do campo Usuario
 */
public class UsuariosFieldBridge implements FieldBridge, ParameterizedBridge {
	
	
	/**
	 * Bridge parameters are accepted but ignored.
	 */
	public void setParameterValues(Map parameters) {

	}

	public void set(String name, Object value, Document document,
			LuceneOptions luceneOptions) {

		// Cast without a check, so the bridge must only be attached to Usuario values.
		Usuario us = ((Usuario) value);
		
		//nomes para exibicao
		String nome = us.getNome();
		// Stays the literal text "null" when there is no parent, so usuariopai is always written
		// as a term that can be matched.
		String usuarioPai = "null";
		if(us.getUsuariopai() != null) {
			nome = us.getUsuariopai().getNome() + " - " + nome;
			usuarioPai = us.getUsuariopai().getId().toString();
			
			// Drops the existing id field before adding the parent's id. For example, a child of
			// user 7 is indexed with id "7" and usuariopai "7".
			document.removeField("id");
			Field fieldId = new Field("id", usuarioPai, Field.Store.YES, Field.Index.NOT_ANALYZED, Field.TermVector.NO);
			fieldId.setBoost(luceneOptions.getBoost());
			document.add(fieldId);
			
		}
		
		Field fieldPai = new Field("usuariopai", usuarioPai, Field.Store.YES, Field.Index.NOT_ANALYZED, Field.TermVector.NO);
		fieldPai.setBoost(luceneOptions.getBoost());
		document.add(fieldPai);
		
		Field fieldNome = new Field("nome", nome, Field.Store.YES, Field.Index.ANALYZED, Field.TermVector.NO);
		fieldNome.setBoost(luceneOptions.getBoost());
		document.add(fieldNome);
		
		// Same composed text as nome. For example, Bruno whose parent is Ana gets "Ana - Bruno" in
		// both fields.
		Field fieldSort = new Field("SORT", nome, Field.Store.YES, Field.Index.ANALYZED, Field.TermVector.NO);
		fieldSort.setBoost(luceneOptions.getBoost());
		document.add(fieldSort);
		
	}

}
