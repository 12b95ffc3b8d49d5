package renvivik.controleacesso.api;

/**
 * Barramento de eventos: os assinantes marcam seus métodos com @Subscribe.
 */
public interface EventBus extends EventNotifier {

	void register(Object subscriber);

	void unregister(Object subscriber);
}
