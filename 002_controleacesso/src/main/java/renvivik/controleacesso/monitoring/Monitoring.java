package renvivik.controleacesso.monitoring;

import com.codahale.metrics.MetricRegistry;

/**
 * Registro único de métricas da aplicação.
 */
public class Monitoring {

	private static final MetricRegistry metrics = new MetricRegistry();

	public static MetricRegistry getMetrics() {
		return metrics;
	}
}
