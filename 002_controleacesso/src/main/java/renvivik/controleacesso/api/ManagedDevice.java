package renvivik.controleacesso.api;

import java.util.concurrent.Future;

/**
 * Dispositivo que pode ser reiniciado e ter o relógio lido pelo servidor.
 */
public interface ManagedDevice extends AccessDevice {

	void reset();

	Future<Long> getTimestamp();
}
