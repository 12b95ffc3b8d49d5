package renvivik.controleacesso.api;

import renvivik.controleacesso.model.Dispositivo;

/**
 * Recebe o andamento de uma sincronização.
 */
public interface DeviceListener {

	/**
	 * @param progress percentual de 0 a 100
	 */
	void onProgress(Dispositivo dispositivo, int progress);

	void onSuccess(Dispositivo dispositivo);

	void onFailure(Dispositivo dispositivo);
}
