/*
 * Wraps every request in a unit of work. After the rest of the chain runs, an active
 * EntityManagerHelper transaction is committed. On an exception it is rolled back and the error is
 * rethrown. The entity manager is then closed.
 */
package renvivik.controleacesso.filter;

import renvivik.controleacesso.helpers.EntityManagerHelper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;

@WebFilter(filterName = "OSIVFilter", urlPatterns = {
	"/*"
}, asyncSupported = true)
public class OpenSessionInViewFilter implements Filter {

	private static Logger logger = Logger.getLogger(OpenSessionInViewFilter.class.getName());

	public OpenSessionInViewFilter() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		try {
			chain.doFilter(request, response);

			// The commit happens only when the chain returned normally and a transaction is still
			// open.
			if (EntityManagerHelper.isTransactionActive()) {
				EntityManagerHelper.commit();
			}

		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			if (EntityManagerHelper.isTransactionActive()) {
				EntityManagerHelper.rollback();
			}
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			if (EntityManagerHelper.isTransactionActive()) {
				EntityManagerHelper.rollback();
			}
			// Checked exceptions such as IOException or ServletException are wrapped, so callers
			// receive a RuntimeException instead of the original type.
			throw new RuntimeException(e);
		} finally {
			// This runs after commit or rollback and also when an exception propagates.
			EntityManagerHelper.closeEntityManager();
		}
	}
}
