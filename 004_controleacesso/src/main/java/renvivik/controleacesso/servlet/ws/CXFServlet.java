/*
 * Publishes two SOAP endpoints on the bus of this servlet, which runs without Spring, and adds an
 * interceptor that checks a different permission on each endpoint's incoming messages.
 */
package renvivik.controleacesso.servlet.ws;

import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.service.soap.ticket.TicketService;
import renvivik.controleacesso.service.soap.UsuarioService;

import javax.servlet.ServletConfig;
import javax.xml.ws.Endpoint;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.EndpointImpl;

public class CXFServlet extends org.apache.cxf.transport.servlet.CXFNonSpringServlet
{
   @Override 
   public void loadBus(ServletConfig sc)
   {
      super.loadBus(sc);

      Bus bus = getBus();
      // Making this servlet's bus the default lets Endpoint.publish register the relative paths on
      // it.
      BusFactory.setDefaultBus(bus);

      EndpointImpl usuario = (EndpointImpl)Endpoint.publish("/Usuario", new UsuarioService());
      EndpointImpl ticket = (EndpointImpl)Endpoint.publish("/Ticket", new TicketService());
      // Each interceptor goes only on its own endpoint's inbound chain.
      usuario.getInInterceptors().add(new PermissionInterceptor(Permissao.USUARIOS, true));
      ticket.getInInterceptors().add(new PermissionInterceptor(Permissao.API_ESTACIONAMENTO, false));
   }
}
