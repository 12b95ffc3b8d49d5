/*
 * Values that Morador saves by constant name, so names matter.
 */
package renvivik.controleacesso.model.condominio;

public enum TipoMorador {
	PROPRIETARIO, INQUILINO;
}
