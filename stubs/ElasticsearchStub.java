/*
 * Serves Elasticsearch-style JSON over HTTP from one data file held in memory, with requests
 * serialized on that data.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;

/** A stand-in for Elasticsearch, for tests and the example, no part of the driver: serves what the driver calls from a data file. */
public class ElasticsearchStub {
  private static final ObjectMapper JSON = new ObjectMapper();
  public static void main(String[] args) throws IOException {
    start(args[0], Integer.parseInt(args[1]));
    System.out.println("Serving " + args[0] + " on port " + args[1]);
  }

  public static HttpServer start(String dataFile, int port) throws IOException {
    JsonNode data = JSON.readTree(new File(dataFile));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> handle(exchange, data));
    server.start();
    return server;
  }

  private static void handle(HttpExchange exchange, JsonNode data) throws IOException {
    JsonNode answer;
    synchronized (data) {
      answer = answer(data, exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1).split("/"),
          exchange.getRequestBody().readAllBytes());
    }
    byte[] body = JSON.writeValueAsBytes(answer);
    exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private static JsonNode answer(JsonNode data, String method, String[] path, byte[] body) throws IOException {
    if (path[0].isEmpty()) {
      return JSON.createObjectNode().set("version", JSON.createObjectNode().put("number", data.get("version").asText()));
    }
    String name = data.path("aliases").path(path[0]).asText(path[0]);
    JsonNode index = data.get("indices").get(name);
    if (index == null) {
      return null;
    }
    ObjectNode documents = (ObjectNode) index.get("docs");
    String last = path[path.length - 1];
    if (last.equals("_mapping")) {
      ObjectNode mapping = JSON.createObjectNode();
      mapping.putObject(name).set("mappings", index.get("mappings"));
      return mapping;
    }
    if (last.equals("_search")) {
      ArrayNode hits = JSON.createArrayNode();
      // Every document is returned and the request body is ignored, unlike Elasticsearch, which
      // applies the query in the body.
      documents.fields().forEachRemaining(d -> hits.addObject().put("_id", d.getKey()).set("_source", d.getValue()));
      return JSON.createObjectNode().set("hits", JSON.createObjectNode().set("hits", hits));
    }
    String id = path.length > 2 ? path[2] : UUID.randomUUID().toString();
    if (method.equals("DELETE")) {
      return documents.remove(id) == null ? null : JSON.createObjectNode().put("result", "deleted");
    }
    documents.set(id, JSON.readTree(body));
    // The result is always created, unlike Elasticsearch, which reports updated when the id
    // already exists.
    return JSON.createObjectNode().put("_id", id).put("result", "created");
  }
}
