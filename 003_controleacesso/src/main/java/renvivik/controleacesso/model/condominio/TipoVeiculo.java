/*
 * Values that Veiculo saves by constant name, so names matter.
 */
package renvivik.controleacesso.model.condominio;

public enum TipoVeiculo {
	AUTOMOVEL, CAMINHAO, CAMIONETA, ONIBUS, TRICICLO, MOTOCICLETA;

}
