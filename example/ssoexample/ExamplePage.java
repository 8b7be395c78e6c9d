/*
 * Runs an embedded Jetty server on port 8080 that sends every path to this servlet, and on each
 * GET runs the library's logon check at the level named in the query. A first access is handed to
 * TrySSO; a success prints the user ID and each configured domain-cookie value as plain text; any
 * other status prints the status with the error number and message.
 */
package ssoexample;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import nets.websso.ssoclient.authcheck.AuthCheck;
import nets.websso.ssoclient.authcheck.AuthCheckLevel;
import nets.websso.ssoclient.authcheck.AuthStatus;
import nets.websso.ssoclient.authcheck.CookieInfo;
import nets.websso.ssoclient.authcheck.SSOConfig;

/**
 * Example of a site's page that uses the library, served on http://localhost:8080/ by embedded
 * Jetty. ?level=basic|medium|high picks the check, medium when absent.
 */
public class ExamplePage extends HttpServlet {

	public static void main(String[] args) throws Exception {
		Server server = new Server(8080);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(ExamplePage.class, "/*");
		server.setHandler(context);
		server.start();
		// join blocks until the server stops, so main does not return while the site is being
		// served.
		server.join();
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			AuthCheck authCheck = new AuthCheck(request, response);
			String level = request.getParameter("level");
			// Any value other than basic or high, not only a missing parameter, selects Medium.
			AuthStatus status = authCheck.CheckLogon("basic".equals(level)
					? AuthCheckLevel.Basic : "high".equals(level)
							? AuthCheckLevel.High : AuthCheckLevel.Medium);

			if (status == AuthStatus.SSOFirstAccess) {
				authCheck.TrySSO();
				// TrySSO has already answered the request, so nothing more is written to the
				// response.
				return;
			}
			response.setContentType("text/plain; charset=UTF-8");
			PrintWriter out = response.getWriter();
			if (status == AuthStatus.SSOSuccess) {
				out.println("user: " + authCheck.UserID());
				for (CookieInfo info : SSOConfig.SSODomainCookieInfos()) {
					out.println(info.Name() + ": "
							+ authCheck.GetSSODomainCookieValue(info.Name()));
				}
			} else {
				out.println("status: " + status + ", error "
						+ authCheck.ErrorNumber() + ": " + authCheck.ErrorString());
			}
		} catch (Exception ex) {
			// Every exception, including the library's checked ones, goes to the container as a
			// ServletException.
			throw new ServletException(ex);
		}
	}
}
