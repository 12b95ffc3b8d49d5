package renvivik.controleacesso.device;

/**
 * Dispositivo com comando remoto de cancela e impressão (modelos 6, 11 e 12).
 */
public interface DoorControlDevice {

	boolean closeGate(Integer gate);

	boolean printCard(String text, String code);
}
