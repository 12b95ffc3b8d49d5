package renvivik.controleacesso.model.estacionamento;

/**
 * Callers see name() and ordinal(), so renaming or reordering the constants changes those values.
 */
public enum EstadoUsuarioAvulso {

	TODOS,

	AGUARDANDO,

	LIBERADOS,

}
