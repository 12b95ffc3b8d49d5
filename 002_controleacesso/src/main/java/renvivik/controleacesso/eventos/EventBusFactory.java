package renvivik.controleacesso.eventos;

import renvivik.controleacesso.api.EventBus;

/**
 * Um único barramento Guava para toda a aplicação: o que é publicado por qualquer notificador
 * chega a todos os assinantes.
 */
public class EventBusFactory {

	private static final com.google.common.eventbus.EventBus guavaBus = new com.google.common.eventbus.EventBus();

	private static final EventBus eventBus = new EventBus() {

		@Override
		public void post(Object event) {
			guavaBus.post(event);
		}

		@Override
		public void register(Object subscriber) {
			guavaBus.register(subscriber);
		}

		@Override
		public void unregister(Object subscriber) {
			guavaBus.unregister(subscriber);
		}
	};

	public static EventBus getEventBus() {
		return eventBus;
	}
}
