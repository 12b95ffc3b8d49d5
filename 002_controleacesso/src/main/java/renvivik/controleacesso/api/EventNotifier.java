package renvivik.controleacesso.api;

/**
 * Publica eventos no barramento.
 */
public interface EventNotifier {

	void post(Object event);
}
