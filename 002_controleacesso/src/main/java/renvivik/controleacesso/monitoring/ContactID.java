/*
 * Turns monitoring events into fixed-layout text messages, supplies a constant keep-alive message,
 * and accepts a server reply only when its first byte is 'A'.
 */
package renvivik.controleacesso.monitoring;

import java.io.IOException;
import java.io.InputStream;

public class ContactID implements MonitoringProtocol {

    private int idCliente;

    public ContactID(int idClient) {
        this.idCliente = idClient;
    }
    
    

    @Override
    public String processEvent(MonitoringEvent event) {
        int receiverId = 1;
        int partition = 1;
        // With client id 42, a PANICO event (ordinal 1) and data 7, this yields
        // 5001180042E00101007; data above 999 prints in full and lengthens the message.
        String evento = String.format("5%03d18%04d%c%03d%02d%03d",
                receiverId, this.idCliente,
                'E', event.getEvent().ordinal(), partition,
                event.getData());
        return evento;
    }

    @Override
    public String heartbeat() {
        return "1001           @    \024";
    }

    @Override
    public boolean processResponse(InputStream reader) throws IOException {
        // A read of -1 at end of stream also counts as a rejected reply.
        int retorno = reader.read();
        return retorno == 'A';
    }

}
