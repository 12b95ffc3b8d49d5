/*
 * Lists the twelve kinds of alert event as plain constants, with no fields or behaviour.
 */
package renvivik.controleacesso.model;

/**
 * Tipos de eventos de alerta.
 */
 
 public enum TipoEventoAlerta {

	VISITANTE_EXPIRADO,
	PROBLEMA_CONEXAO,
	PORTA_ABERTA,
	PANICO,
	AVISO_DE_LOCAL,
	AVISO_DE_USUARIO,
	AVISO_DE_VISITANTE,
	AVISO_DE_CADASTRO_VISITANTE,
	VAGAS_EXTRAS_EXCEDIDAS,
	AVISO_DE_MONITORACAO,
	PRESTADOR_EXPIRADO,
	AVISO_ESTACIONAMENTO;

}
