/*
 * Permission kinds: a single checkbox, read-only, or read/write/delete checkboxes.
 */
package renvivik.controleacesso.model.permissoes;

public enum TipoPermissao {

    MARCADOR, SOMENTE_LEITURA, ESCRITA_LEITURA;
}
