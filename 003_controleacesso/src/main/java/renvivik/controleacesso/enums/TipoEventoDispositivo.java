package renvivik.controleacesso.enums;

/**
 * Eventos registrados para um dispositivo (LogEventoDispositivo). message() é o texto usado como
 * observação quando o evento não traz outro.
 */
public enum TipoEventoDispositivo {

	ALARME("Alarme"),
	ALERTA("Alerta"),
	BATERIA("Bateria"),
	CONECTADO("Dispositivo conectado"),
	CONEXAO_FALHOU("Falha na conexão"),
	CONTAGEM_CARTOES("Contagem de cartões"),
	DESCONECTADO("Dispositivo desconectado"),
	LICENCA("Licença"),
	LOGIN_FALHOU("Falha na autenticação"),
	PORTA_ABERTA("Porta aberta"),
	SINCRONIZACAO_ERRO("Erro na sincronização"),
	SINCRONIZACAO_FIM("Sincronização concluída"),
	SINCRONIZACAO_INICIO("Sincronização iniciada");

	private final String mensagem;

	private TipoEventoDispositivo(String mensagem) {
		this.mensagem = mensagem;
	}

	public String message() {
		return mensagem;
	}
}
