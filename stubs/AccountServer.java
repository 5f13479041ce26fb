// Stand-in for the game SDK's account server, which is not rebuilt here: it keeps accounts and tickets in memory
// and answers the account screens' two calls. Run: java stubs/AccountServer.java PORT TICKET:ACCOUNT:PASSWORD ...
// (an empty PASSWORD marks a tourist account).
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Parses each request's form body and answers under a lock on the shared maps: a changed password,
 * or a tourist account bound to a new name, retires the old ticket and returns a fresh random one,
 * and other outcomes return negative codes.
 */
public class AccountServer {
	private final Map<String, String> accountByTicket = new HashMap<>();
	private final Map<String, String> passwordByAccount = new HashMap<>();

	public static HttpServer start(int port, String... users) throws IOException {
		AccountServer accounts = new AccountServer();
		for (String user : users) {
			String[] fields = user.split(":", 3);
			accounts.accountByTicket.put(fields[0], fields[1]);
			accounts.passwordByAccount.put(fields[1], fields[2]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
			}
			byte[] reply;
			synchronized (accounts) {
				reply = accounts.answer(exchange.getRequestURI().getPath(), form).getBytes(UTF_8);
			}
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	private String answer(String path, Map<String, String> form) {
		String account = accountByTicket.get(form.get("ticket"));
		if (account == null) return "-7";
		boolean tourist = passwordByAccount.get(account).isEmpty();
		if (path.equals("/modifyPassword")) {
			if (tourist) return "-7";
			if (!passwordByAccount.get(account).equals(form.get("originPassword"))) return "-3";
			passwordByAccount.put(account, form.get("newPassword"));
		} else if (path.equals("/bind")) {
			if (!tourist) return "-7";
			if (passwordByAccount.containsKey(form.get("account"))) return "-4";
			passwordByAccount.remove(account);
			account = form.get("account");
			passwordByAccount.put(account, form.get("password"));
		} else return "-1";
		accountByTicket.remove(form.get("ticket"));
		String ticket = UUID.randomUUID().toString().replace("-", "");
		accountByTicket.put(ticket, account);
		return ticket;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
	}
}
