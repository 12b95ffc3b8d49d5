package renvivik.controleacesso.api;

import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.sync.SyncData;
import renvivik.controleacesso.sync.SyncResult;

import java.util.concurrent.Future;

/**
 * Conexão com uma controladora de acesso. O AccessControlServer guarda uma instância por
 * dispositivo conectado.
 */
public interface AccessDevice {

	/**
	 * Conecta e autentica no dispositivo. Uma senha recusada lança AuthException.
	 */
	void connect(Dispositivo dispositivo, EventNotifier eventNotifier) throws Exception;

	boolean isConnected();

	void disconnect();

	/**
	 * Envia cartões, tabelas de horário, feriados e digitais; o andamento vai para o listener.
	 */
	void sync(SyncData syncData, DeviceListener listener);

	boolean authorize(AuthOptions options);

	/**
	 * Busca os registros guardados no dispositivo (acessos offline e estado de antipassback).
	 */
	Future<SyncResult> fetchSyncResult();

	Future<Long> fetchCardCount();

	void resetCardCount();
}
