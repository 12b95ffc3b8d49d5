/*
 * Contract for encoding events and heartbeats as text and for judging the server's reply read from
 * the socket stream; ContactID implements it.
 */
package renvivik.controleacesso.monitoring;

import java.io.IOException;
import java.io.InputStream;

public interface MonitoringProtocol {

    public String processEvent(MonitoringEvent event);

    public String heartbeat();
    /**
     *
     * @param reader Thread blocking reading
     */
    public boolean processResponse(InputStream reader) throws IOException;
}
