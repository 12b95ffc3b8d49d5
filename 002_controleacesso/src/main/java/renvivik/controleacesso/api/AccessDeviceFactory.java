/*
 * Picks the device connection from the device model: DEVICE_PARKING, DEVICE_TOTEM_CONDOMINIO and
 * DEVICE_PARKING_ONE get DeviceConnector, devices with fingerprint support get protocol V2, and
 * all others get V1.
 */
package renvivik.controleacesso.api;

import renvivik.controleacesso.device.impl.AccessControlProtocolV1;
import renvivik.controleacesso.device.impl.AccessControlProtocolV2;
import renvivik.controleacesso.device.impl.DeviceConnector;
import renvivik.controleacesso.model.Dispositivo;

/**
 * Escolhe a implementação pelo modelo do dispositivo.
 */
public class AccessDeviceFactory {

	public static AccessDevice create(Dispositivo dispositivo) {
		int modelo = dispositivo.getModelo();
		// The model check runs first, so any of these three models gets DeviceConnector even if it
		// supports fingerprints.
		if (modelo == Dispositivo.DEVICE_PARKING || modelo == Dispositivo.DEVICE_TOTEM_CONDOMINIO || modelo == Dispositivo.DEVICE_PARKING_ONE) {
			return new DeviceConnector();
		}
		if (Dispositivo.suportaFingerprint(dispositivo)) {
			return new AccessControlProtocolV2();
		}
		return new AccessControlProtocolV1();
	}
}
